/*
 * One menu item: title, icon, color, click handler, and a badge count that defaults to zero.
 */
package com.velsara.app.shared.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class MenuEntry(
    val title: String, val icon: ImageVector, val color: Color, val badge: Int = 0,
    val onClick: () -> Unit,
)
