package com.velsara.app.core.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * Social-media brand marks as `androidx.compose.ui.graphics.vector.ImageVector`
 * so they can be tinted like any other icon in the app.
 *
 * The two logos are defined here as hand-built vectors (simplified, stylised
 * interpretations of the brands' recognisable shapes).
 *
 * Vector definitions are built lazily, once, on first use and then cached
 * for the lifetime of the process (`by lazy`) — `ImageVector` is
 * immutable, so sharing a single instance app-wide is safe and avoids
 * re-parsing the path data on every composition.
 */
object DzSocial {

    /**
     * Both URLs are const, so they are inlined into every caller. DzSocialLinks passes them
     * unchanged to UriHandler.openUri.
     */
    const val INSTAGRAM_URL = "https://www.instagram.com/exampleapp/"
    const val TIKTOK_URL = "https://www.tiktok.com/@exampleapp"

    /**
     * Black is only a base colour, because Icon's tint replaces it. The outline spans 3..21 with a
     * 2-unit stroke, so its drawn edge reaches 2..22 and stays inside the 24-unit viewport.
     */
    val instagram: ImageVector by lazy {
        ImageVector.Builder(
            name = "Instagram",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Rounded square outline.
            addPath(
                pathData = PathParser()
                    .parsePathString("M8 3h8a5 5 0 0 1 5 5v8a5 5 0 0 1-5 5H8a5 5 0 0 1-5-5V8a5 5 0 0 1 5-5z")
                    .toNodes(),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
            // Lens ring.
            addPath(
                pathData = PathParser()
                    .parsePathString("M12 8a4 4 0 1 1 0 8a4 4 0 1 1 0-8z")
                    .toNodes(),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2f,
            )
            // Camera-flash dot.
            addPath(
                pathData = PathParser()
                    .parsePathString("M17.5 5.6a0.9 0.9 0 1 1 0 1.8a0.9 0.9 0 1 1 0-1.8z")
                    .toNodes(),
                fill = SolidColor(Color.Black),
            )
        }.build()
    }

    /**
     * Unlike the Instagram mark, this is a single filled path with no stroke, so no stroke width
     * adds to its size.
     */
    val tikTok: ImageVector by lazy {
        ImageVector.Builder(
            name = "TikTok",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // The fill colour is replaced by the Icon tint, the same way the Instagram strokes
            // are.
            addPath(
                pathData = PathParser()
                    // Bold musical-note shape suggesting the TikTok glyph.
                    .parsePathString(
                        "M16.6 5.82A4.28 4.28 0 0 1 15.54 3h-3.09v12.4a2.59 2.59 0 0 1-2.59 2.5" +
                            "c-1.42 0-2.6-1.16-2.6-2.6c0-1.72 1.66-3.01 3.37-2.48V9.66" +
                            "c-3.45-.46-6.47 2.22-6.47 5.64c0 3.33 2.76 5.7 5.69 5.7c3.14 0 5.69-2.55 5.69-5.7V9.01" +
                            "a7.35 7.35 0 0 0 4.3 1.38V7.3s-1.88.09-3.24-1.48z",
                    )
                    .toNodes(),
                fill = SolidColor(Color.Black),
            )
        }.build()
    }
}
