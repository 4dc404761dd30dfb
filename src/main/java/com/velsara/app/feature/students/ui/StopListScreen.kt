package com.velsara.app.feature.students.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzOrange

/**
 * Each icon lambda here is created once at file level, so call sites reuse the same instance
 * across recompositions.
 */
internal val stopListRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = "Täzele", tint = dzNavy)
}

internal val stopListAddIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Goş", tint = dzRed)
}

/**
 * The LazyItemScope receiver lets this be passed directly as the content block of a lazy list
 * item.
 */
private val stopListEmptyState: @Composable LazyItemScope.() -> Unit = {
    DzEmptyState("Sanaw boş")
}

internal val stopListEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = "Üýtget", tint = dzOrange)
}

internal val stopListDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Poz", tint = dzRed)
}
