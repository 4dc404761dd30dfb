/*
 * Maps an index to the content type the supplied function gives for the item there.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.CateringItem

internal class CateringContentType(
    private val contentType: (CateringItem) -> Any?,
    private val items: List<CateringItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
