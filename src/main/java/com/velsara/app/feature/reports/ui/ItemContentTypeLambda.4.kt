package com.velsara.app.feature.reports.ui

/**
 * Adapts a per-item content-type function to the index-based form; index must be within items.
 */
private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
