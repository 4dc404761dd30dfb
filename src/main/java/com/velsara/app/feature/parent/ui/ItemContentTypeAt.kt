/*
 * Turns a per-invoice content-type function into a lookup by position; an out-of-range position
 * throws.
 */
package com.velsara.app.feature.parent.ui

import com.velsara.app.feature.parent.data.ParentInvoiceDto

class ItemContentTypeAt(
    private val contentType: (ParentInvoiceDto) -> Any?,
    private val items: List<ParentInvoiceDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
