/*
 * Returns null as the content type for every reason, whatever reason is passed.
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinReason

private object ReasonDefaultContentType : (DcoinReason) -> Any? {
    override fun invoke(item: DcoinReason): Any? { return null }
}
