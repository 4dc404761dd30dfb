package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.DailyInvoiceItemDto

/**
 * Every daily invoice row gets the same null content type.
 */
internal class DailyInvoicesDefaultContentType(private val items: List<DailyInvoiceItemDto>) : Function1<Int, Any?> {
    // The item is still looked up (and the index checked) before the null content type is returned.
    override fun invoke(index: Int): Nothing? {
        items[index]
        return null
    }
}
