/*
 * Maps an index to the key the supplied function gives for the item at it.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.CateringItem

internal class CateringItemKey(
    private val key: (CateringItem) -> Any,
    private val items: List<CateringItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
