/*
 * Maps a list index to that item's key through the supplied key function.
 */
package com.velsara.app.feature.students.ui

internal class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
