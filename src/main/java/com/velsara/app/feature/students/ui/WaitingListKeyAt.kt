package com.velsara.app.feature.students.ui

import com.velsara.app.feature.students.data.WaitingListItem

// Maps a list index to the key of the item at that index.
class WaitingListKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<WaitingListItem>
) : (Int) -> Any {
    /**
     * index must be within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
