/*
 * Defines fixed, stateless composable lambdas for the parent events screen: open-site and refresh
 * icons, a close icon for cancelling, and a badge that marks past events. Their appearance depends
 * only on the L text values and the theme colors.
 */
package com.velsara.app.feature.parent.ui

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
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal

internal val eventsOpenSiteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.OpenInBrowser, L.openSite, tint = dzTeal)
}

internal val eventsRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, L.refresh, tint = dzNavy)
}

/**
 * This icon is white and 28.dp, unlike the smaller themed icons, so it is only visible when drawn
 * over a non-white background.
 */
internal val eventsCancelIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        L.cancel,
        modifier = Modifier.size(28.dp),
        tint = Color.White
    )
}

/**
 * A badge showing L.pastEvent with the NEUTRAL BadgeColor.
 */
internal val pastEventBadge: @Composable () -> Unit = {
    DzBadge(L.pastEvent, BadgeColor.NEUTRAL)
}
