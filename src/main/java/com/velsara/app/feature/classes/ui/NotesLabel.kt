/*
 * Renders a small muted label in a row that shows whether the attendance entry already has notes.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.theme.dzMuted

class NotesLabel(private val attendance: EditableAttendance) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Notes made only of whitespace count as blank, so they get the plain label.
        Text(if (attendance.notes.isNotBlank()) "💬 Bellik bar" else "💬 Bellik", color = dzMuted, fontSize = 12.sp)
    }
}
