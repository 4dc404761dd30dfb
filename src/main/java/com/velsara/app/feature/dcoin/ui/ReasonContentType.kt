/*
 * Maps an index to the content type of the reason at that position, using the supplied function.
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinReason

private class ReasonContentType(
    private val contentType: (DcoinReason) -> Any?,
    private val items: List<DcoinReason>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? { return this@ReasonContentType.contentType(this@ReasonContentType.items[index]) }
}
