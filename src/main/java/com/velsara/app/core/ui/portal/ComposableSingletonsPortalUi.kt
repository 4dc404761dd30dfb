/*
 * Collects shared 20 dp social icon lambdas and an empty column body, each a single top-level
 * instance that callers pass as slot content.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DzSocial

/**
 * The white tint replaces the vector's own colors with a flat white fill.
 */
val instagramIconLambda: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = DzSocial.instagram,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

val tikTokImageLambda: @Composable () -> Unit =
    @Composable {
        // An Image with a vector painter keeps the drawing's own colors, unlike Icon, which tints
        // it; rememberVectorPainter keeps the painter across recompositions.
        Image(
            painter = rememberVectorPainter(tikTokColor),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

val youTubePlayIconLambda: @Composable () -> Unit =
    @Composable {
        // Uses the same white tint and size as the first icon, so the set renders uniformly.
        Icon(
            imageVector = youTubePlay,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

val portalUiColumnContent: @Composable ColumnScope.() -> Unit = {}
