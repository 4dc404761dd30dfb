/*
 * Maps a position to the caller-supplied content type of that child summary; out-of-range
 * positions throw.
 */
package com.velsara.app.feature.parent.ui

import com.velsara.app.feature.parent.data.ParentChildSummaryDto

class NestedItemContentTypeAt(
    private val contentType: (ParentChildSummaryDto) -> Any?,
    private val items: List<ParentChildSummaryDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
