/*
 * Holds a single navy close icon labelled L.cancel for the parent vending section. It is created
 * once at top level and shared wherever it is used.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzNavy

internal val vendingCancelIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = L.cancel, tint = dzNavy)
}
