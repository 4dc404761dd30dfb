/*
 * Gets the key for the financial event at an index by applying the key function to items[index].
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinFinancialEvent

private class FinancialEventKey(
    private val key: (DcoinFinancialEvent) -> Any,
    private val items: List<DcoinFinancialEvent>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any { return this@FinancialEventKey.key(this@FinancialEventKey.items[index]) }
}
