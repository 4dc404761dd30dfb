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
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal

private val waitingRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = "Täzele", tint = dzNavy)
}

/**
 * File-level lambdas here are built once, so each use passes the same instance.
 */
private val waitingAddIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Goş", tint = dzTeal)
}

/**
 * The LazyItemScope receiver lets this drop straight into a lazy list item. It shows the same
 * empty text as the stop list.
 */
private val waitingEmptyState: @Composable LazyItemScope.() -> Unit = {
    DzEmptyState("Sanaw boş")
}

private val waitingEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = "Üýtget", tint = dzOrange)
}

private val waitingDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Aýyr", tint = dzRed)
}
