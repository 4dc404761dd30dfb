// Stands in for the device camera (a CameraX preview with image analysis), which neither the JVM nor
// Robolectric has. Whoever runs the app points it at a picture with show(); QrCameraScanner reads the
// frames it delivers and decodes them for real.
package com.velsara.app.core.ui.components

import android.graphics.Bitmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The camera's frames: the picture it is pointed at, or null while it sees nothing. */
object QrCamera {
    private val picture = MutableStateFlow<Bitmap?>(null)
    val frames: StateFlow<Bitmap?> = picture.asStateFlow()

    /** Points the camera at [bitmap]; null points it at nothing. */
    fun show(bitmap: Bitmap?) { picture.value = bitmap }
}
