package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velsara.app.core.ui.theme.dzTeal

/**
 * 18dp is smaller than the 24dp Icon default, and a description is set so the icon is announced.
 */
private val studentVendingCopyIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ContentCopy, contentDescription = "Göçür", modifier = Modifier.size(18.dp), tint = dzTeal)
}
