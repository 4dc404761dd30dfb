/*
 * Holds fixed composable lambdas for icons and text labels, each created once in an object so
 * callers can pass the same instance instead of building a new lambda on every call. The back,
 * decrease and increase icons take no receiver and fit plain icon slots. The text lambdas,
 * including the empty one, have a RowScope receiver, so they only fit slots that supply a row
 * scope. Colors come from the theme values dzNavy, dzNavyHeader and dzTeal.
 */
package com.velsara.app.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzNavyHeader
import com.velsara.app.core.ui.theme.dzTeal

// Shared composable lambdas used by the components in Components.kt.
object ComposableSingletonsComponents {
    /**
     * The contentDescription gives accessibility services a spoken label for this icon.
     */
    internal val backIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Yza",
            tint = dzNavy
        )
    }
    /**
     * Teal, while cancelText uses dzNavyHeader, so the two labels differ in color when placed
     * together.
     */
    internal val pickText: @Composable (RowScope.() -> Unit) = {
        Text("Saýla", color = dzTeal)
    }
    internal val cancelText: @Composable (RowScope.() -> Unit) = {
        Text("Ýatyr", color = dzNavyHeader)
    }
    /**
     * Empty body, for a RowScope slot that must be filled but should draw nothing.
     */
    internal val noActions: @Composable (RowScope.() -> Unit) = {  }
    /**
     * Fixed at 16.dp with no tint given, so the color follows the surrounding content color.
     */
    internal val decreaseIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Remove,
            contentDescription = "Azalt",
            modifier = Modifier.size(16.dp)
        )
    }
    internal val increaseIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Köpelt",
            modifier = Modifier.size(16.dp)
        )
    }
}
