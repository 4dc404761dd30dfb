/*
 * Provides two shared composable lambdas: an empty column body and a large white close icon, both
 * passed as slot content.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L

/**
 * Emits nothing, so a Column given this body gets no children.
 */
val portalEventsColumnContent: @Composable ColumnScope.() -> Unit = {}

/**
 * The tint is fixed to white, so the 28 dp icon ignores the content color of its container.
 */
val cancelIconLambda: @Composable () -> Unit =
    @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = L.cancel,
            modifier = Modifier.size(28.dp),
            tint = Color.White,
        )
    }
