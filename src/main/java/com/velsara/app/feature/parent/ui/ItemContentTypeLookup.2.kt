package com.velsara.app.feature.parent.ui

/**
 * Maps a list index to its item's content type; the index must be in range.
 */
class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
