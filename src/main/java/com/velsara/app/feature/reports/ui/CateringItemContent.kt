/*
 * Renders the catering item at a given index inside DzCard, reading from the list fixed at
 * construction.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.CateringItem

internal class CateringItemContent(private val items: List<CateringItem>) {

    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // An index outside the list throws IndexOutOfBoundsException.
        val item = items[index]
        DzCard {
            CateringItemCardContent(item = item)
        }
    }
}
