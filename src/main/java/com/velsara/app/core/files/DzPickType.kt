/*
 * Four constants naming file categories: image, video, XML, or any.
 */
package com.velsara.app.core.files

enum class DzPickType { IMAGE, VIDEO, XML, ANY }
