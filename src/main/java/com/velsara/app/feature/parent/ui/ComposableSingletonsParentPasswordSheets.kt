/*
 * A teal copy icon with no content description, so any control that uses it has to supply its own
 * accessible label.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.theme.dzTeal

internal val copyIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ContentCopy, contentDescription = null, tint = dzTeal)
}
