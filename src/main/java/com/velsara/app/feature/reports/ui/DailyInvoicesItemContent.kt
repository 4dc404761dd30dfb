/*
 * Renders the daily invoice DTO at a given index inside DzCard, looking it up in the list held
 * since construction.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.DailyInvoiceItemDto

internal class DailyInvoicesItemContent(
    private val items: List<DailyInvoiceItemDto>,
) {

    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // Indices must lie within items, or the lookup throws.
        val dto = items[index]
        DzCard {
            DailyInvoiceCardContent(dto = dto)
        }
    }
}
