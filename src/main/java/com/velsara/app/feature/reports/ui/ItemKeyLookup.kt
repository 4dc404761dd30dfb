/*
 * Turns a per-item key function into an index lookup over items.
 */
package com.velsara.app.feature.reports.ui

private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
