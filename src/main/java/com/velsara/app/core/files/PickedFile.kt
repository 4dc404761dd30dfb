package com.velsara.app.core.files

import android.webkit.MimeTypeMap

/** A picked file held in memory; [mimeType] is derived from the name's extension. */
class PickedFile(val name: String, val bytes: ByteArray) {
    val mimeType: String
        get() = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
            ?: "application/octet-stream"
}
