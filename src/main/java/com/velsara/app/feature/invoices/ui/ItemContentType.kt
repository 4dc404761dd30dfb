/*
 * Turns a per-item content-type function into the index-based form by reading the item from the
 * captured list.
 */
package com.velsara.app.feature.invoices.ui

import com.velsara.app.feature.invoices.data.InvoiceItem

private class ItemContentType(
    private val contentType: (InvoiceItem) -> Any?,
    private val items: List<InvoiceItem>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
