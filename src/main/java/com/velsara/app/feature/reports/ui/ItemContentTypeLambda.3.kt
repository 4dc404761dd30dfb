package com.velsara.app.feature.reports.ui

/**
 * Turns a list index into that item's content type, which may be null.
 */
class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
