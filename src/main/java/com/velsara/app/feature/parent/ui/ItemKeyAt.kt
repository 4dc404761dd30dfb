/*
 * Turns a per-invoice key function into a lookup by position in the captured list.
 */
package com.velsara.app.feature.parent.ui

import com.velsara.app.feature.parent.data.ParentInvoiceDto

class ItemKeyAt(
    private val key: (ParentInvoiceDto) -> Any?,
    private val items: List<ParentInvoiceDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
