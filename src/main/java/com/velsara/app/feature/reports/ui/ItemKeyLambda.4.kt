package com.velsara.app.feature.reports.ui

/**
 * Adapts a per-item key function to the index-based form; index must be within items.
 */
private class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
