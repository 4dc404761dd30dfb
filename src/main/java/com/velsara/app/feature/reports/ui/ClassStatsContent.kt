/*
 * Renders one class's attendance summary into a column: a bold name line, a muted subject and
 * teacher line, two percentage bars and a footer with counts. Every value comes straight from the
 * wrapped ClassAttendanceStatsDto, and only formatting is done here.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ClassAttendanceStatsDto

private class ClassStatsContent(private val dto: ClassAttendanceStatsDto) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        val color = dto
        Text(color.className, color = DzTeal, fontWeight = FontWeight.Bold)
        // listOfNotNull drops a missing subject or teacher, so the separator appears only between
        // present values; with both null the line is empty text.
        Text(
            listOfNotNull(color.subjectName, color.teacherName)
                .joinToString(" · "),
            color = DzMuted,
            fontSize = 12.sp,
        )
        // Both bars use a fixed max of 100.0, so the percentage fields are read as already scaled
        // to 0–100; for example, a presentPercentage of 75.0 fills three quarters of the bar.
        DzBarRow(
            label = "Gatnaşdy (${color.presentCount})",
            value = color.presentPercentage,
            max = 100.0,
            valueText = "${DzNum.fmt(color.presentPercentage)}%",
            color = Color(0xFF16A34A),
        )
        DzBarRow(
            label = "Gatnaşmady (${color.absentCount})",
            value = color.absentPercentage,
            max = 100.0,
            valueText = "${DzNum.fmt(color.absentPercentage)}%",
            color = DzRed,
        )
        Text(
            "${color.totalStudents} talyp · ${color.totalLessonsTracked}/${color.plannedLessons} sapak",
            color = DzMuted, fontSize = 11.sp,
        )
    }
}
