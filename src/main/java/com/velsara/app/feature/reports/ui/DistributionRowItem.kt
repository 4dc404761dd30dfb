/*
 * Renders the score distribution row at index i, pairing its item with a row action built from
 * canDcoin and the shared listDelegate state.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.feature.reports.data.ScoreDistributionRowDto

class DistributionRowItem(
  private val items: List<ScoreDistributionRowDto>,
  private val canDcoin: Boolean,
  private val listDelegate: MutableState<List<ScoreDistributionRowDto>>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    // i must lie within items' bounds; an index past the end throws instead of rendering a row.
    val dto = items[i]
    // The row action is only rebuilt when canDcoin changes.
    DistributionRow(dto, remember(canDcoin) { DistributionRowAction(canDcoin, listDelegate) })
  }
}
