/*
 * Composes ProgressionCard for the student progression item at index i and passes onNavigate
 * along; i must be a valid index into items.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.feature.reports.data.StudentProgressionItemDto

class ProgressionCardItem32(
  private val items: List<StudentProgressionItemDto>,
  private val onNavigate: (StudentProgressionItemDto) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    val dto = items[i]
    ProgressionCard(dto, onNavigate)
  }
}
