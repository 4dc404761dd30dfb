/*
 * Returns null as the content type for every financial event, ignoring the event passed in.
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinFinancialEvent

private object FinancialEventDefaultContentType : (DcoinFinancialEvent) -> Any? {
    override fun invoke(item: DcoinFinancialEvent): Any? { return null }
}
