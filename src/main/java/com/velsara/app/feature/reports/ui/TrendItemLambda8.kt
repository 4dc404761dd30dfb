/*
 * Renders the sub-category trend at a given index inside a card. Each item's content also receives
 * the same lastStages list captured at construction.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.StageComparisonItemDto
import com.velsara.app.feature.reports.data.SubCategoryTrendDto

class TrendItemLambda8 
constructor(private val items: List<SubCategoryTrendDto>,
private val lastStages: List<StageComparisonItemDto>){
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
      // Throws for an index outside items, so callers must not pass an index of items.size or
      // more.
      val item = items[index]
      DzCard {
        SubCategoryTrendContent(item, lastStages)
      }
    }
  }
