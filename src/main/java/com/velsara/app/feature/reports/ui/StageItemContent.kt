/*
 * Renders one stage-comparison item as stacked rows inside a caller's Column, reading only the DTO
 * and holding no state. The rows are a name row with an optional active chip, the date range, an
 * enrollment bar, and two summary lines of counts and percentages.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.StageComparisonItemDto

/**
 * max is passed unchanged to DzBarRow as the scale for this stage's totalEnrollments.
 */
@Composable
internal fun ColumnScope.StageItemContent(
    s: StageComparisonItemDto,
    max: Double,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // Weight 1f gives the name all leftover width, pushing the chip to the row's end.
        Text(s.stageName, color = DzNavy, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // The chip appears only for the current stage.
        if (s.isCurrent) DzChip("Işjeň", contentColor = Color.White, containerColor = DzTeal)
    }
    // A missing start or end date prints as a dash, so with both null the line reads "— — —".
    Text(
        text = "${s.startDate ?: "—"} — ${s.endDate ?: "—"}",
        color = DzMuted,
        fontSize = 12.sp,
    )
    DzBarRow(
        label = "Kursa ýazylan",
        value = s.totalEnrollments.toDouble(),
        max = max,
        valueLabel = "${s.totalEnrollments}"
    )
    Text(
        text = "Okuwçy: ${s.totalStudents} · Topar: ${s.totalClasses} · Mugallym: ${s.totalTeachers}",
        color = DzNavy,
        fontSize = 12.sp,
    )
    // Percentages are formatted through DzNum.fmt, while the counts are printed as raw values.
    Text(
        text = "Dowam edýänler: ${s.continuingStudentsCount} (${DzNum.fmt(s.continuingStudentsPercentage)}%) · " +
                "Täze: ${s.newStudentsCount} (${DzNum.fmt(s.newStudentsPercentage)}%)",
        color = DzMuted,
        fontSize = 12.sp,
    )
}
