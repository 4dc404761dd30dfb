/*
 * Adapts contentType to an index lookup; an out-of-range index throws.
 */
package com.velsara.app.feature.reports.ui

internal class ItemContentTypeLambda7(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
