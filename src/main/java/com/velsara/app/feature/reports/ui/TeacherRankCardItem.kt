/*
 * Shows the teacher rank item at index i in a DzCard built from content alone, with no click
 * action passed; i must index into items.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.TeacherPerformanceRankDto

class TeacherRankCardItem(
  private val items: List<TeacherPerformanceRankDto>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    val dto = items[i]
    DzCard(content = TeacherRankCardContent(dto))
  }
}
