/*
 * Builds the item lambda for a lazy list that renders the price at a given index inside a card.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.invoices.data.PriceItem

/**
 * Both targets go unchanged to priceCardContent; the index must lie within items or the lookup
 * throws.
 */
internal fun pricesItemContent(
    items: List<PriceItem>,
    editTarget: MutableState<PriceItem?>,
    deleteTarget: MutableState<PriceItem?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    DzCard(content = priceCardContent(item, editTarget, deleteTarget))
}
