/*
 * Six badge color roles as plain constants with no color values.
 */
package com.velsara.app.core.ui.components

enum class BadgeColor { SUCCESS, WARNING, DANGER, INFO, NEUTRAL, SECONDARY }
