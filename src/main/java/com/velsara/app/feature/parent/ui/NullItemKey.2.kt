package com.velsara.app.feature.parent.ui

import com.velsara.app.feature.parent.data.ParentInvoiceDto

/**
 * Returns null for every invoice, so the lazy list falls back to position-based keys.
 */
object NullItemKey : (ParentInvoiceDto) -> Any? {
    override fun invoke(item: ParentInvoiceDto): Any? = null
}
