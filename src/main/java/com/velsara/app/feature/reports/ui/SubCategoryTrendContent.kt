/*
 * Renders one sub-category's trend as rows inside a caller's Column: a name row with an optional
 * category chip, then one line per stage in lastStages. Each stage is matched to the trend's
 * stageData by stageId. A matched stage draws an orange bar of its student count, and an unmatched
 * one draws a dash placeholder.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.feature.reports.data.StageComparisonItemDto
import com.velsara.app.feature.reports.data.SubCategoryTrendDto

@Composable
internal fun ColumnScope.SubCategoryTrendContent(
    t: SubCategoryTrendDto,
    lastStages: List<StageComparisonItemDto>,
) {
    // The shared bar scale is the largest studentCount across all stageData, even stages not in
    // lastStages; counts 12, 30, 18 give 30.0, and empty stageData gives 0.0.
    val maxStudents = t.stageData.maxOfOrNull { it.studentCount }?.toDouble() ?: 0.0
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Text(t.subCategoryName, color = DzNavy, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // A null or blank category name shows no chip.
        t.categoryName?.takeIf { it.isNotBlank() }?.let { DzChip(it) }
    }
    // The number and order of lines follow lastStages, not stageData.
    lastStages.forEach { stage ->
        val sd = t.stageData.firstOrNull { it.stageId == stage.stageId }
        if (sd == null) {
            Text("${stage.stageName}: —", color = DzMuted, fontSize = 12.sp)
        } else {
            DzBarRow(
                label = "${stage.stageName} (${sd.classCount} topar)",
                value = sd.studentCount.toDouble(),
                max = maxStudents,
                tint = DzOrange,
                valueLabel = "${sd.studentCount} talyp",
            )
        }
    }
}
