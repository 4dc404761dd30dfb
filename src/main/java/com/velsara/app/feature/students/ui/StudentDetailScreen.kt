package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Class
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzTeal

private val studentDetailClassIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Class, contentDescription = "Synplary", tint = dzTeal)
}

private val studentDetailEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = "Üýtgetmek", tint = dzOrange)
}

/**
 * This is shaped as a lazy list item body. fillMaxWidth with centred text keeps the message
 * centred across the row.
 */
private val studentDetailNoVendingText: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Bu okuwça entäk Dcoin sylagy berilmedi",
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        color = dzMuted,
        textAlign = TextAlign.Center
    )
}

/**
 * A null description makes accessibility services skip this icon, so the enclosing control must
 * carry the label.
 */
private val studentDetailCopyIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ContentCopy, contentDescription = null, tint = dzTeal)
}
