/*
 * Renders one class's submission status: a header row with the class name and a status chip, then
 * a muted details line and a teacher and time line. The chip's branch depends only on isTaken, and
 * missing fields fall back to defaults or are dropped instead of failing.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.reports.data.ClassSubmissionStatusDto

private class ClassSubmissionRowContent(private val dto: ClassSubmissionStatusDto) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        val color = dto
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name all remaining width, which pushes the chip to the row's
            // end.
            Text(
                color.className, modifier = Modifier.weight(1f),
                color = DzTeal, fontWeight = FontWeight.Bold,
            )
            if (color.isTaken) {
                // Null counts print as 0, so a taken class that has no numbers shows "✓ 0/0".
                DzChip(
                    text = "✓ ${color.presentCount ?: 0}/${color.totalStudents ?: 0}",
                    fg = Color(0xFF047857), bg = Color(0xFFECFDF5),
                )
            } else {
                DzChip("Alynmady", DzRed, bg = Color(0xFFFEF2F2))
            }
        }
        Text(
            listOfNotNull(color.subjectName, color.shiftName, color.classDays)
                .joinToString(" · "),
            color = DzMuted,
            fontSize = 12.sp,
        )
        Text(
            text = "${(color.teacherName ?: "—")}${color.timeTaken?.let { " · $it" }.orEmpty()}",
            color = DzNavy,
            fontSize = 12.sp,
        )
    }
}
