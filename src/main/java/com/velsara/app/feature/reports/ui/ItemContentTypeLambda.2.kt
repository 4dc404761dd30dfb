package com.velsara.app.feature.reports.ui

/** Maps a list index to the content type of the item at that index. */
private class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * Passes the element at index, not the index itself, to contentType; index must be within
     * items.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
