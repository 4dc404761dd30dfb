/*
 * Holds single shared instances of icon and text lambdas, so each call site reuses one object
 * instead of creating a new lambda. The three icons fill plain icon slots, and the four texts need
 * a RowScope receiver. pickText and cancelText repeat the same text and colors as in
 * ComposableSingletonsComponents, but they are separate instances.
 */
package com.velsara.app.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzNavyHeader
import com.velsara.app.core.ui.theme.dzTeal

// Shared composable lambdas used by the components in DzExtras.kt.
object ComposableSingletonsDzExtras {
    /**
     * A null contentDescription makes accessibility services treat this icon as decorative, unlike
     * clearIcon and menuIcon, which have labels.
     */
    internal val searchIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = dzNavyHeader
        )
    }
    internal val clearIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Arassala",
            tint = dzNavyHeader
        )
    }
    /**
     * Tinted dzNavy, while searchIcon and clearIcon use dzNavyHeader.
     */
    internal val menuIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "Menýu",
            tint = dzNavy
        )
    }
    internal val pickText: @Composable (RowScope.() -> Unit) = {
        Text("Saýla", color = dzTeal)
    }
    /**
     * Teal like pickText.
     */
    internal val doneText: @Composable (RowScope.() -> Unit) = {
        Text("Taýýar", color = dzTeal)
    }
    /**
     * Shares the text of clearIcon's description, but is shown as header-navy text rather than as
     * an icon.
     */
    internal val clearText: @Composable (RowScope.() -> Unit) = {
        Text("Arassala", color = dzNavyHeader)
    }
    internal val cancelText: @Composable (RowScope.() -> Unit) = {
        Text("Ýatyr", color = dzNavyHeader)
    }
}
