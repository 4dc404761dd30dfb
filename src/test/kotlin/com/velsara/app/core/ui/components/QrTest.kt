/*
 * Drives the running app through Robolectric with native graphics, so that drawing a view yields
 * real pixels. One test opens the staff QR dialog, draws its window into a bitmap and decodes it
 * with the top-level readQr. The other replaces the screen with a bare Compose layout holding
 * QrCameraScanner and feeds it a frame through QrCamera.show. The staff test compares the decoded
 * text with the server data reached through standIn, and the camera test compares it with what the
 * scanner reported to its callback.
 */
package com.velsara.app.core.ui.components

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** P14 and P15 from MainActivity against the stand-in: a QR the app draws, and one its camera scanner reads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * Copies the bitmap's ARGB pixels row by row, with the stride equal to the width, into one
     * array and passes it to the top-level readQr, which returns null when zxing finds no QR.
     */
    private fun Bitmap.readQr(): String? {
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        return readQr(pixels, width, height)
    }

    @Test
    fun theStaffQrInSettingsReadsBackAsTheIssuedCode() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.settings)
        compose.click(L.showQr)
        // The countdown shows once a code is drawn.
        compose.waitForText(L.qrRefreshIn(0).substringBefore("0"))
        // The dialog window sits outside the Compose tree, so its decor view is taken from
        // Robolectric's latest dialog and drawn at its laid-out size.
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        val picture = Bitmap.createBitmap(dialog.width, dialog.height, Bitmap.Config.ARGB_8888)
        // The view hierarchy is drawn on the UI thread, which owns it.
        compose.runOnUiThread { dialog.draw(Canvas(picture)) }
        val read = picture.readQr()
        // The last issued token is the one the dialog should show: the decoded text must begin
        // with STAFF: and end with it, and a failure prints what was read, including null.
        val token = standIn.server.data.issuedQrs.last().token
        assertTrue("$read", read!!.startsWith("STAFF:") && read.endsWith(":$token"))
    }

    @Test
    fun aQrShownToTheCameraIsScanned() {
        compose.waitForText(L.loginSubmit)
        // The permission is granted on the application shadow before setContent, so the scanner
        // already has it when it first composes.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        // This is a snapshot state list, so every scan recomposes the Text below and waitForText
        // can find the new line.
        val scanned = mutableStateListOf<String>()
        compose.runOnUiThread {
            compose.activity.setContent {
                Column {
                    QrCameraScanner(Modifier.size(240.dp), onScanned = { scanned += it })
                    Text("Okaldy: ${scanned.joinToString()}")
                }
            }
        }
        // zxing draws st_1001 into a 240 by 240 bit matrix. Pixel index i maps to column i % width
        // and row i / width, with dark modules as opaque black and light ones as -1, which is
        // opaque white.
        val code = QRCodeWriter().encode("st_1001", BarcodeFormat.QR_CODE, 240, 240)
        val pixels = IntArray(code.width * code.height) { if (code[it % code.width, it / code.width]) 0xFF000000.toInt() else -1 }
        try {
            QrCamera.show(Bitmap.createBitmap(pixels, code.width, code.height, Bitmap.Config.ARGB_8888))
            compose.waitForText("Okaldy: st_1001")
            assertEquals(listOf("st_1001"), scanned)
        } finally {
            // The fed frame is cleared in finally, so it is gone even when the wait times out.
            QrCamera.show(null)
        }
    }
}
