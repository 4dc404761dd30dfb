/*
 * Turns a per-item key function into an index-based one by reading the item from the captured
 * list.
 */
package com.velsara.app.feature.invoices.ui

import com.velsara.app.feature.invoices.data.InvoiceItem

private class ItemKey(
    private val key: (InvoiceItem) -> Any,
    private val items: List<InvoiceItem>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
