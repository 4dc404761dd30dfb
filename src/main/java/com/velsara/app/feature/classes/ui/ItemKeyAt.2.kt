package com.velsara.app.feature.classes.ui

// Maps a list index to the key of the item at that position.
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must be in 0 until items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
