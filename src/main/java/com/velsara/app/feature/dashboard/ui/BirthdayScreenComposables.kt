/*
 * Holds the birthday screen's refresh icon as a stored composable value, tinted dzNavy, with its
 * accessibility label read from L.refresh.
 */
package com.velsara.app.feature.dashboard.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzNavy

internal val birthdayRefreshIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Refresh,
        contentDescription = L.refresh,
        tint = dzNavy
    )
}
