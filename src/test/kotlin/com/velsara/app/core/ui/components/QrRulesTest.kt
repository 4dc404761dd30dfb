package com.velsara.app.core.ui.components

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.velsara.app.core.util.LiveQr
import com.velsara.app.core.util.keepQrFresh
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

/** The rules under P14: what the encoder can hold, and how a live QR is kept fresh. */
@RunWith(RobolectricTestRunner::class)
class QrRulesTest {

    @Test
    fun textFillingEachVersionReadsBackAndLongerTextIsRefused() {
        // The most bytes versions 1 to 10 hold at level M: one block up to version 3, then two to
        // five interleaved blocks, and the version bits from version 7.
        val capacities = listOf(14, 26, 42, 62, 84, 106, 122, 152, 180, 213)
        capacities.forEachIndexed { i, bytes ->
            val text = (0 until bytes).map { "0123456789abcdefghijklmnopqrstuvwxyz:-"[(it * 7 + i) % 38] }.joinToString("")
            val matrix = QrCodeMatrix.encode(text)!!
            assertEquals(i + 1, matrix.version)
            assertEquals(text, readQr(matrix))
        }
        assertNull(QrCodeMatrix.encode("x".repeat(214)))
        assertNull(QrCodeMatrix.encode(""))
    }

    @Test
    fun aLiveQrIsFetchedEvery45SecondsRetriedAfter5AndHidden80SecondsAfterTheLastSuccess() = runTest {
        var fetches = 0
        var serverUp = true
        var shown = LiveQr()
        val loop = launch {
            keepQrFresh({
                fetches++
                if (serverUp) Result.success("code$fetches") else Result.failure(IOException("down"))
            }) { shown = it }
        }
        runCurrent()
        assertEquals(LiveQr("code1", 45), shown)
        advanceTimeBy(45_000); runCurrent()
        assertEquals(LiveQr("code2", 45), shown)
        serverUp = false
        advanceTimeBy(45_000); runCurrent()
        assertEquals(LiveQr("code2", 5, "down"), shown)
        advanceTimeBy(5_000); runCurrent()
        assertEquals(4, fetches)
        // t = 124 s, 79 s after the last success at 45 s.
        advanceTimeBy(29_000); runCurrent()
        assertEquals(LiveQr("code2", 1, "down"), shown)
        advanceTimeBy(1_000); runCurrent()
        assertEquals(LiveQr(null, 5, "down"), shown)
        loop.cancel()
    }
}

/** Reads a QR from ARGB pixels with zxing; null if there is none. */
internal fun readQr(pixels: IntArray, width: Int, height: Int): String? = try {
    val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
    QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text
} catch (_: ReaderException) {
    null
}

/** Draws [matrix] 4 pixels a module inside a 4-module white border and reads it back. */
private fun readQr(matrix: QrCodeMatrix.Matrix): String? {
    val scale = 4
    val side = (matrix.size + 8) * scale
    val pixels = IntArray(side * side) { p ->
        val row = p / side / scale - 4
        val col = p % side / scale - 4
        val dark = row in 0 until matrix.size && col in 0 until matrix.size && matrix[row, col]
        if (dark) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
    }
    return readQr(pixels, side, side)
}
