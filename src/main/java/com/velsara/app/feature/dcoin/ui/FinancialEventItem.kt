/*
 * Renders the financial event at a list index inside a DzCard, and hands its layout to
 * FinancialEventCard.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.dcoin.data.DcoinFinancialEvent

private class FinancialEventItem(
    private val items: List<DcoinFinancialEvent>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws.
        val event = items[index]
        DzCard {
            FinancialEventCard(event = event)
        }
    }
}
