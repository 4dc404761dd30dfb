/*
 * Keeps three icons for the student events screen as composable lambdas stored in object
 * properties, so each is created once and the same instance fills every icon slot it is passed to.
 * Labels come from L, giving localized content descriptions.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal

object StudentEventsScreenComposables {
    val openSiteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.OpenInBrowser, L.openSite, tint = DzTeal)
    }
    val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, L.refresh, tint = DzNavy)
    }
    /**
     * This is the only icon here with an explicit 28dp size, and its white tint needs a
     * contrasting background to be visible.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, L.cancel, modifier = Modifier.size(28.dp), tint = Color.White)
    }
}
