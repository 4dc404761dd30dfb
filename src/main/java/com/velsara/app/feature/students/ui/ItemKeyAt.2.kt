package com.velsara.app.feature.students.ui

import com.velsara.app.feature.students.data.StudentItem

// Key of the list item at the given index.
class ItemKeyAt(
    private val key: ((Any) -> Any),
    private val items: List<StudentItem>,
) : (Int) -> Any {
    /**
     * index must lie within items; otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
