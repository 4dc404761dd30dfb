package com.velsara.app.feature.students.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzNavy

/**
 * A single file-level lambda, so every caller passes the same instance. The description is read
 * from L.
 */
private val avatarRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, L.refresh, tint = dzNavy)
}
