package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.StagePerformanceTeacherDto

// Body of the stage bonus card: teacher details, pay figures and the expandable class list.
@Composable
private fun ColumnScope.StageBonusCardContent(
    dto: StagePerformanceTeacherDto,
    positiveColor: Color,
    expanded: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(1f)) {
            Text(dto.teacherName, color = DzNavy, fontWeight = FontWeight.Bold)
            // Null parts are dropped and blank ones filtered out, so a missing branch or phone
            // never leaves a doubled " · " separator.
            Text(
                listOfNotNull(dto.statusName, dto.branchName, dto.mobilePhone)
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                color = DzMuted,
                fontSize = 12.sp,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text("${DzNum.fmt(dto.suggestedBonus)} TMT", color = Color(0xFF15803D), fontWeight = FontWeight.Bold)
            Text("Maslahat bonus (5%)", color = DzMuted, fontSize = 10.sp)
        }
    }

    HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
    Text(
        "${dto.totalClasses} topar · ${dto.totalStudents} okuwçy",
        color = DzMuted,
        fontSize = 12.sp,
    )
    Text(
        "Toplanan töleg: ${DzNum.fmt(dto.totalRevenue)} TMT",
        color = DzNavy,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Zähmet haky: ${DzNum.fmt(dto.totalSalary)} TMT",
            modifier = Modifier.weight(1f),
            color = DzOrange,
            fontSize = 12.sp,
        )
        // Inclusive bands: a ratio of 35.0 gets the positive colour, 40.0 orange, and anything
        // above 45.0 red.
        val chipColor = when {
            dto.salaryRatio <= 35.0 -> positiveColor
            dto.salaryRatio <= 45.0 -> DzOrange
            else -> DzRed
        }
        DzChip(text = "${DzNum.fmt(dto.salaryRatio)}%", color = chipColor)
    }
    // A zero margin counts as non-negative and takes the positive colour, not red.
    Text(
        "Arassa peýda: ${DzNum.fmt(dto.netMargin)} TMT",
        color = if (dto.netMargin >= 0.0) positiveColor else DzRed,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )

    // The per-class rows are composed only while expanded, each preceded by its own divider.
    if (isStageExpanded(expanded)) {
        dto.classes.forEach { cls ->
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            // Only nulls are dropped here; a blank name still keeps its separator.
            Text(
                listOfNotNull(cls.stageName, cls.className, cls.subjectName).joinToString(" · "),
                color = DzNavy,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "${cls.studentCount} okuwçy · Nyrhy: ${DzNum.fmt(cls.coursePrice)} · Töleg: ${DzNum.fmt(cls.collectedRevenue)} · Haky: ${DzNum.fmt(cls.classEarnings)}",
                color = DzMuted,
                fontSize = 11.sp,
            )
            Text(
                "Arassa peýda: ${DzNum.fmt(cls.netMargin)} TMT",
                color = if (cls.netMargin >= 0.0) positiveColor else DzRed,
                fontSize = 11.sp,
            )
        }
    }
    if (dto.classes.isNotEmpty()) {
        // The toggle appears only when there are classes to reveal, so an empty list shows no dead
        // link; its label gives the count, for example "Toparlar (3)".
        Text(
            if (isStageExpanded(expanded)) "Gizle" else "Toparlar (${dto.classes.size})",
            modifier = Modifier
                .padding(top = 6.dp)
                .clickable { toggleStageExpanded(expanded, !isStageExpanded(expanded)) },
            color = DzTeal,
            fontSize = 12.sp,
        )
    }
}
