package com.velsara.app.core.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** Bir ekran eyleminin (ikon düğmesi ya da menü satırı için) tanımı. */
data class DzAction(
    val label: String,
    val icon: ImageVector? = null,
    val destructive: Boolean = false,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
