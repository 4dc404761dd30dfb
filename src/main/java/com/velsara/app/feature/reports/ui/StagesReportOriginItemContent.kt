/*
 * Renders one previous-stage retention entry inside a column from a PreviousStageRetentionDto. It
 * shows the stage name and student count, the date range, an optional gap-status chip, a
 * returning-share bar and a total-share line. The with receiver makes this@with refer to d
 * throughout.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.PreviousStageRetentionDto

@Composable
internal fun ColumnScope.StagesReportOriginItem(d: PreviousStageRetentionDto) = with(receiver = d) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = this@with.stageName,
            fontWeight = FontWeight.Bold,
            color = DzNavy,
            modifier = Modifier.weight(1f)
        )
        Text(
            text = "${this@with.studentCount} okuwçy",
            color = Violet,
            fontWeight = FontWeight.Bold
        )
    }
    // Each null bound becomes a dash, so a missing start and end date render as three dashes.
    val dateRange = "${this@with.startDate ?: "—"} — ${this@with.endDate ?: "—"}"
    Text(
        text = dateRange,
        color = DzMuted,
        fontSize = 12.sp
    )
    // The chip appears only for a non-null, non-blank label. Colour is picked in order, so
    // isImmediatePrevious wins even when gapStagesCount is 1.
    gapStatusLabel?.takeIf { it.isNotBlank() }?.let { label ->
        val chipColor = when {
            this@with.isImmediatePrevious -> Color(0xFF047857)
            this@with.gapStagesCount == 1 -> Color(0xFFB45309)
            else -> DzMuted
        }
        DzChip(text = label, color = chipColor, modifier = Modifier.padding(vertical = 2.dp))
    }
    // The bar is scaled against a fixed max of 100, so percentageOfReturning is read on a 0–100
    // scale; for example, 42.5 fills 42.5% of it.
    DzBarRow(
        label = "Dowam edýänlerdäki paýy",
        value = this@with.percentageOfReturning,
        max = 100.0,
        valueText = "${DzNum.fmt(this@with.percentageOfReturning)}%",
        color = Violet
    )
    Text(
        text = "Jemi talyplardaky paýy: ${DzNum.fmt(this@with.percentageOfTotal)}%",
        color = DzMuted,
        fontSize = 12.sp
    )
}
