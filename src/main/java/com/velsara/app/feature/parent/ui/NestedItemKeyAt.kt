/*
 * Maps a position to the caller-supplied key of that child summary in the captured list.
 */
package com.velsara.app.feature.parent.ui

import com.velsara.app.feature.parent.data.ParentChildSummaryDto

class NestedItemKeyAt(
    private val key: (ParentChildSummaryDto) -> Any?,
    private val items: List<ParentChildSummaryDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
