/*
 * Renders the stage comparison item at a given index inside a card, passing the content the max
 * fixed at construction.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.StageComparisonItemDto

class StageItemLambda4 
constructor(private val items: List<StageComparisonItemDto>,
private val max: Double){
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
      val item = items[index]
      DzCard {
        // Every index gets the same max, so all items share one value.
        StageItemContent(item, max)
      }
    }
  }
