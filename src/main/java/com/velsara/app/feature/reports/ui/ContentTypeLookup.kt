/*
 * Turns a per-item content-type function into an index lookup over a list.
 */
package com.velsara.app.feature.reports.ui

private class ContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
