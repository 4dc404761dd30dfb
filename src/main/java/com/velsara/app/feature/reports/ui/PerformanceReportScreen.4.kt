/*
 * Renders one score-distribution band as a tappable card row for the performance report.
 * DistributionRow reads the band label, status label, count and grade list from a
 * ScoreDistributionRowDto, and passes only the grade list to the caller's onClick. It keeps no
 * state of its own, so the caller decides what a tap does.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.FailPerformanceSummaryDto
import com.velsara.app.feature.reports.data.PassPerformanceSummaryDto
import com.velsara.app.feature.reports.data.PerformanceReportDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.ScoreDistributionRowDto
import com.velsara.app.feature.reports.data.StudentMidtermDeltaDto
import com.velsara.app.feature.reports.data.StudentProgressionItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * The row shows dto.count unchanged, with no check, so a band with a count of 0 still renders and
 * stays tappable.
 */
@Composable
fun DistributionRow(dto: ScoreDistributionRowDto, onClick: (GradeList) -> Unit) {
    // Inside the card, clickable comes before padding in the Row's modifier chain, so the whole
    // padded area responds to taps, not just the content.
    DzCard {
        // Tap opens the details sheet for this score band.
        Row(
            modifier = Modifier.clickable { onClick(dto.grades) }.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The bold band label sits above the smaller status label on the leading side.
            Column {
                Text(
                    dto.bandLabel,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    dto.statusLabel,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The weighted spacer takes all leftover width in the Row, which pushes the count,
            // caption and chevron to the trailing edge.
            Spacer(Modifier.weight(1f))
            // The count is interpolated into a string, so a count of 7 renders as "7".
            Text(
                "${dto.count}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // A fixed caption in small, muted text follows the count.
            Text("okuwçy", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A null contentDescription makes accessibility services skip the chevron, which only
            // hints visually that the row opens.
            Icon(Icons.Default.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
