/*
 * Maps an index to a key; unlike the catering key, the supplied function also receives the index
 * itself.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.DailyInvoiceItemDto

internal class DailyInvoicesItemKey(
    private val key: (Int, DailyInvoiceItemDto) -> Any,
    private val items: List<DailyInvoiceItemDto>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
