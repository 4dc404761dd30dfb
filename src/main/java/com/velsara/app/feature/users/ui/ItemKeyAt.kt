package com.velsara.app.feature.users.ui

// Resolves the lazy-list key of the item at the given position.
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index falls outside the bounds of items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
