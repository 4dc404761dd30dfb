package com.velsara.app.core.files

import androidx.compose.ui.graphics.ImageBitmap
import org.jetbrains.compose.resources.decodeToImageBitmap

/** Image decode; null if the bytes aren't a supported image. */
fun decodeImage(bytes: ByteArray): ImageBitmap? =
    try {
        bytes.decodeToImageBitmap()
    } catch (_: Throwable) {
        null
    }
