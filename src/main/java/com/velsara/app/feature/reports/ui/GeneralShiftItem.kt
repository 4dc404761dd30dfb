/*
 * Builds a lazy-list item lambda that draws the general shift at a given index inside a DzCard.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.GeneralShiftDto

/**
 * The lambda holds this list, so an index outside it throws.
 */
internal fun generalShiftItem(
    items: List<GeneralShiftDto>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    DzCard {
        GeneralShiftCardContent(item)
    }
}
