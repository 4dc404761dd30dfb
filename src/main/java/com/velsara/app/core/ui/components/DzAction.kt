package com.velsara.app.core.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** Bir ekran eyleminin (ikon düğmesi ya da menü satırı için) tanımı. */
data class DzAction(
    val label: String,
    val icon: ImageVector? = null,
    val destructive: Boolean = false,
    val enabled: Boolean = true,
    /** Other spellings some screens use for [destructive] and for the click handler. */
    val isDestructive: Boolean = false,
    val danger: Boolean = false,
    val action: () -> Unit = {},
    val additionalInvoke: () -> Unit = {},
    val bound: () -> Unit = {},
    val onClick: () -> Unit = {},
) {
    /** Runs the click handler under whichever name it was given. */
    fun run() { onClick(); action(); additionalInvoke(); bound() }
}
