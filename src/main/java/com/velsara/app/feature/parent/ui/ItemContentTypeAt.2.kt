package com.velsara.app.feature.parent.ui

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Null items are passed to contentType. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
