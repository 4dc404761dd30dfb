package com.velsara.app.feature.parent.ui

/**
 * Maps a list index to its item's key; the index must be in range.
 */
class ItemKeyLookup(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
