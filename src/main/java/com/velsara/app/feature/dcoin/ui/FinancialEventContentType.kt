/*
 * Maps a list index to the content type of the financial event at that position, using the
 * supplied function.
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinFinancialEvent

private class FinancialEventContentType(
    private val contentType: (DcoinFinancialEvent) -> Any?,
    private val items: List<DcoinFinancialEvent>
) : (Int) -> Any? {
    /**
     * An index outside the list makes List.get throw instead of returning null.
     */
    override operator fun invoke(index: Int): Any? { return this@FinancialEventContentType.contentType(this@FinancialEventContentType.items[index]) }
}
