/*
 * Renders one class attendance card in a lazy list, looked up by index from items. The card's
 * click forwards that class's DTO to onNavigate. The first row shows the class name and a subtitle
 * built from the grade name and student count, with a status pill for today's rate on the right.
 * The second row shows the smart insight text and a trailing arrow icon.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.NavigateNext
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.ClassAttendanceStatsDto

private class AttendanceItemCard12(
  private val items: List<ClassAttendanceStatsDto>,
  private val onNavigate: (ClassAttendanceStatsDto) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val dto = items[index]
    // Remembered against both onNavigate and dto, so the click always targets the class in this
    // row and the current callback.
    val onClick = remember(onNavigate, dto) {
      {
        onNavigate(dto)
      }
    }
    DzCard(
      onClick = onClick,
      content = {
        Column(
          verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // weight(1f) gives the name column all the width left over, which pushes the status
            // pill to the right edge.
            Column(
              modifier = Modifier.weight(1.0f),
            ) {
              Text(
                text = dto.className,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
              )
              Text(
                text = "${dto.gradeName}. synpyň · ${dto.studentCount} okuwçy",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
              )
            }
            Spacer(
              modifier = Modifier,
            )
            // The threshold includes its boundary: a rate of 95.0 marks the pill good, and 94.9
            // does not.
            StatusPill(
              text = "${dto.todayRate}%",
              good = dto.todayRate >= 95.0,
            )
          }
          Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // Clipped to two lines with an ellipsis, so a long insight cannot make the card taller
            // than that.
            Text(
              text = "💡 ${dto.smartInsight}",
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.bodySmall,
              maxLines = 2,
              overflow = TextOverflow.Ellipsis,
            )
            Spacer(
              modifier = Modifier,
            )
            // A null contentDescription marks the arrow as decorative, so accessibility services
            // skip it.
            Icon(
              imageVector = Icons.AutoMirrored.Default.NavigateNext,
              contentDescription = null,
              tint = MaterialTheme.colorScheme.outline,
            )
          }
        }
      },
    )
  }
}
