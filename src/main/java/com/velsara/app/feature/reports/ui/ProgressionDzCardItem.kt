/*
 * Wraps the progression item at index i in a DzCard whose click action and content both come from
 * that item and onNavigate.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.StudentProgressionItemDto

class ProgressionDzCardItem(
  private val items: List<StudentProgressionItemDto>,
  private val onNavigate: (StudentProgressionItemDto) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    val dto = items[i]
    DzCard(
      onClick = remember(onNavigate, dto) { ProgressionCardAction(onNavigate, dto) },
      content = ProgressionCardContent(dto, onNavigate),
    )
  }
}
