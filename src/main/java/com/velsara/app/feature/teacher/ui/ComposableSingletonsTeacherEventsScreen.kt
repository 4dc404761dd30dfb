/*
 * Supplies the content of the teacher events screen's two folder tabs, keyed by tab index: an icon
 * followed by a bold label, both drawn in the caller's Row.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Festival
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.Pp

internal object ComposableSingletonsTeacherEventsScreen {
    /**
     * Index 0 maps to the calendar icon and the parent-events label; any other index falls through
     * to the festival icon and the camp label. Icon and label stay paired only while both when
     * blocks list the same cases.
     */
    internal val folderTabContent: @Composable (RowScope.(Int) -> Unit) = { index ->
        val icon = when (index) {
            0 -> Icons.Outlined.CalendarMonth
            else -> Icons.Outlined.Festival
        }
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Pp.teal,
        )
        Text(
            text = when (index) { 0 -> L.parentEvents; else -> L.campTab },
            color = Pp.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
