/*
 * Turns an item-based content-type function into an index-based one by looking up items[index].
 */
package com.velsara.app.feature.students.ui

import com.velsara.app.feature.students.data.WaitingListItem

class WaitingListContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<WaitingListItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
