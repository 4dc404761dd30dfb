package com.velsara.app.feature.parent.ui

/**
 * Maps a lazy-list index to the key of the item at that index.
 */
internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
