package com.velsara.app.feature.reports.ui

/** Maps a list index to the key of the item at that index. */
private class ItemKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * Passes the element at index, not the index itself, to key; index must be within items.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
