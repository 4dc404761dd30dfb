package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ScoreDistributionRowDto

/**
 * Card for one score distribution: one pill per bracket plus a trailing not-attended pill, four
 * per row. Tapping a pill passes that group's students to onNameClick as a GradeList.
 */
@Composable
private fun DistributionRow(
    row: ScoreDistributionRowDto,
    onNameClick: (GradeList) -> Unit,
) {
    DzCard {
        // Header: title and attended count.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(row.title, color = DzNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(
                "  (${row.attendedCount} okuwçy)",
                color = DzMuted,
                fontSize = 12.sp,
            )
        }
        // Each pill: (labels to click handler) to accent color.
        val pills = row.brackets.map { b ->
            val color = parseHex(b.badgeColor) ?: DzTeal
            val labels = Triple(b.rangeLabel, b.studentCount.toString(), DzNum.fmt(b.percentage) + "%")
            // Keyed on everything the lambda reads, so the handler is rebuilt only when the
            // callback, row, bracket or resolved color changes. Phone numbers are shown only for
            // brackets whose minScore is 85 or above.
            val onClick: () -> Unit = remember(onNameClick, row, b, color) {
                {
                    onNameClick(
                        GradeList(
                            title = "${row.title}: ${b.rangeLabel} (${b.studentCount} okuwçy)",
                            students = b.students,
                            accent = color,
                            isAchievement = true,
                            withPhone = b.minScore >= 85,
                        )
                    )
                }
            }
            (labels to onClick) to color
        }
        // Not-attended pill last.
        val notAttLabels = Triple(
            if (row.key == "average") "Ortaça çykmadyk" else "Gatnaşmadyk",
            row.notAttended.size.toString(),
            "okuwçy",
        )
        // Reads only row.key, row.title and row.notAttended, so onNameClick and row are enough as
        // keys.
        val notAttOnClick: () -> Unit = remember(onNameClick, row) {
            {
                onNameClick(
                    GradeList(
                        title = "${row.title}: ${if (row.key == "average") "ortaça bahasy çykmadyklar" else "synaga gatnaşmadyklar"} (${row.notAttended.size})",
                        students = row.notAttended,
                        accent = DzMuted,
                        isAchievement = false,
                        withPhone = false,
                    )
                )
            }
        }
        // The not-attended pill is appended after the brackets, so it is always the last cell.
        // With no brackets the card still shows this one pill.
        val allItems = pills + listOf((notAttLabels to notAttOnClick) to DzMuted)
        // chunked(4) gives rows of at most four cells. For example, 5 brackets plus the
        // not-attended pill make 6 items, which become rows of 4 and 2.
        for (item in allItems.chunked(4)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for ((entry, accent) in item) {
                    val (labels, onClick) = entry
                    // weight(1f) gives each cell a quarter of the row, counting the padding
                    // spacers, so columns line up across rows.
                    Surface(
                        onClick = onClick,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFFF9FAFB),
                        border = BorderStroke(1.dp, Color(0xFFF3F4F6)),
                    ) {
                        Column(
                            modifier = Modifier.padding(horizontal = 2.dp, vertical = 6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Range labels may wrap onto a second line but no further, which keeps
                            // pill heights bounded.
                            Text(
                                labels.first,
                                color = DzMuted,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                            )
                            Text(
                                labels.second,
                                color = accent,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Black,
                            )
                            Text(labels.third, color = accent, fontSize = 10.sp)
                        }
                    }
                }
                // pad remaining cells so the last short row still aligns.
                repeat(4 - item.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/** [DistributionRow] in the report list: a tapped pill opens its grade list when [canViewGrades]. */
@Composable
internal fun DzScoreDistRow(row: ScoreDistributionRowDto, canViewGrades: Boolean, gradeList: MutableState<GradeList?>) =
    DistributionRow(row, onNameClick = { if (canViewGrades) gradeList.value = it })
