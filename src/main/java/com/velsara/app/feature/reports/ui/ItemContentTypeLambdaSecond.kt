/*
 * Maps an index to a content type by reading items[index] and passing it to contentType.
 */
package com.velsara.app.feature.reports.ui

private class ItemContentTypeLambdaSecond(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
