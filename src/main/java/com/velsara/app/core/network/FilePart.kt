/*
 * Holds one upload's bytes and names; the MIME type defaults to generic binary.
 */
package com.velsara.app.core.network

class FilePart(
    val partName: String,
    val fileName: String,
    val bytes: ByteArray,
    val mimeType: String = "application/octet-stream"
)
