/*
 * Keeps three ready-made composable values for the dashboard: a cake icon tinted dzOrange, a
 * refresh icon tinted dzNavy, and a small muted text line.
 */
package com.velsara.app.feature.dashboard.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange

internal val dashboardBirthdaysIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Cake, contentDescription = L.birthdays, tint = dzOrange)
}

internal val dashboardRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = L.refresh, tint = dzNavy)
}

/**
 * The LazyItemScope receiver means this can only run inside a lazy list item; the message is a
 * fixed literal, not an L entry.
 */
internal val noUpcomingBirthdaysText: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Ýakyn wagtda doglan güni ýok",
        color = dzMuted,
        fontSize = 13.sp,
    )
}
