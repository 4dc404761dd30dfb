/*
 * Holds a downloaded file's raw bytes, its name and an optional content type.
 */
package com.velsara.app.core.files

class DownloadedFile(
    val bytes: ByteArray,
    val fileName: String,
    val contentType: String?,
)
