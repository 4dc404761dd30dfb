/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.velsara.app.feature.invoices.ui

import com.velsara.app.feature.invoices.data.PriceItem

private fun pricesItemKey(
    items: List<PriceItem>,
    key: (PriceItem) -> Any?,
): (Int) -> Any? = { index -> items[index].let(key) }
