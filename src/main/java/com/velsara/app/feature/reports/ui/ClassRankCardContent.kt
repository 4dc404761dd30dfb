/*
 * Builds the content of a clickable card summarising one class's exam results and retention, and
 * wraps it in a card whose tap opens that class's detail route. classRankCardContent returns a
 * composable lambda over ColumnScope, which DzClassRankCard hands to DzCard as its content, so the
 * rows stack in the card's column: a name and score row, then subject and teacher, counts, and a
 * RetentionBar.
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
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ClassPerformanceRankDto

/**
 * Reads only the given rank; null subject or teacher names are dropped before joining, so one
 * missing name leaves no stray separator and both missing give an empty line.
 */
private fun classRankCardContent(rank: ClassPerformanceRankDto): @Composable ColumnScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Weight 1f gives the name the row's leftover width, which pushes the chip to the end.
        Text(
            rank.className,
            modifier = Modifier.weight(1f),
            color = DzTeal,
            fontWeight = FontWeight.Bold
        )
        // With zero exams a plain chip replaces the score; any other count shows averageScore
        // formatted by DzNum.fmt in the Indigo colours.
        if (rank.examCount == 0) DzChip("Synagsyz") else DzChip(
            "⭐ ${DzNum.fmt(rank.averageScore)}",
            Indigo,
            Color(0xFFEEF2FF)
        )
    }
    Text(
        listOfNotNull(rank.subjectName, rank.teacherName).joinToString(" · "),
        color = DzMuted,
        fontSize = 12.sp
    )
    Text(
        "${rank.studentCount} okuwçy · ${rank.examCount} synag",
        color = DzNavy,
        fontSize = 12.sp
    )
    val retained =
        "${rank.continuedNextStageCount}"
    Text("Dowam eden: $retained · Dowam etmedik: ${rank.didNotContinueCount}", color = DzNavy, fontSize = 12.sp)
    RetentionBar(rank.retentionRatePercentage)
}

/** Card of one class's average grade and retention; a tap opens the class. */
@Composable
internal fun DzClassRankCard(dto: ClassPerformanceRankDto, onNavigate: (AppRoute) -> Unit) =
    DzCard(onClick = { onNavigate(AppRoute.ClassDetail(dto.classId)) }, content = classRankCardContent(dto))
