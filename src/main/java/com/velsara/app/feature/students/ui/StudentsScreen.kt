package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.dzTeal

/**
 * Descriptions for both bulk icons are read from L instead of being literals.
 */
private val studentsBulkParentsIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.FamilyRestroom,
        contentDescription = L.bulkCreateParentsBtn,
        tint = dzTeal
    )
}

private val studentsBulkPasswordIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Key,
        contentDescription = L.bulkPasswordSms,
        tint = dzTeal
    )
}

/**
 * No tint is passed, so the icon takes LocalContentColor from whatever contains it.
 */
private val studentsAddStudentIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Täze talyp goşmak")
}

/**
 * This is the lazy list item body for the loading row. A 24dp indicator plus 12dp padding on each
 * side gives a 48dp tall row.
 */
private val studentsLoadingIndicator: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp), color = dzTeal)
    }
}
