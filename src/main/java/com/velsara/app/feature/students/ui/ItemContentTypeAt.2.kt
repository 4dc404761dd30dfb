package com.velsara.app.feature.students.ui

import com.velsara.app.feature.students.data.StudentItem

// Content type of the list item at the given index.
class ItemContentTypeAt(
    private val contentType: ((Any) -> Any?),
    private val items: List<StudentItem>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup: an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
