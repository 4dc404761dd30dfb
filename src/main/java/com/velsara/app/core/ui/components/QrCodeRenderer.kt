/*
 * Turns a string into a QR module grid through QrCodeMatrix.encode and renders it in one of two
 * ways: as an SVG document string, or as a Compose Canvas drawing inside a rounded, padded box.
 * Both paths walk the grid row by row and paint one square for each true cell. Both produce
 * nothing when encoding returns null.
 */
package com.velsara.app.core.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun qrCodeSvg(data: String): String? {
    val matrix = QrCodeMatrix.encode(data) ?: return null
    // Adds a two-module margin on every side, so a 21-module grid gives a 25-unit viewBox and cell
    // (0,0) is drawn at (2,2).
    val viewSize = matrix.size + 4
    return buildString {
        append("""<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 $viewSize $viewSize" shape-rendering="crispEdges">""")
        append("""<rect width="$viewSize" height="$viewSize" fill="#fff"/>""")
        append("""<path fill="#000" d="""")
        for (y in 0 until matrix.size) {
            for (x in 0 until matrix.size) {
                if (matrix[y, x]) {
                    val px = 2 + x
                    val py = 2 + y
                    // Each dark cell becomes a closed 1x1 square subpath, and all of them share
                    // one path element.
                    append("M$px ${py}h1v1h-1z")
                }
            }
        }
        append("\"/></svg>")
    }
}

@Composable
fun DzQrCodeImage(
    data: String = "",
    modifier: Modifier = Modifier,
    size: Dp = 180.dp,
    color: Color = Color.Black,
    backgroundColor: Color = Color.White,
    code: String? = null,
) {
    // A non-null code takes precedence over data.
    val data = code ?: data
    // Encoding reruns only when the chosen string changes.
    val matrix = remember(data) { QrCodeMatrix.encode(data) }

    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(10.dp))
            .background(backgroundColor)
            .padding(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (matrix != null) {
            // Subtracts the 10dp padding applied on both sides, so the canvas fills the padded
            // area.
            Canvas(modifier = Modifier.size(size - 20.dp)) {
                val cell = this.size.width / matrix.size
                for (y in 0 until matrix.size) {
                    for (x in 0 until matrix.size) {
                        if (matrix[y, x]) {
                            drawRect(
                                color = color,
                                topLeft = Offset(x * cell, y * cell),
                                size = Size(cell + 0.5f, cell + 0.5f),
                            )
                        }
                    }
                }
            }
        }
    }
}
