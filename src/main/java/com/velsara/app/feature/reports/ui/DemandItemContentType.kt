package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.BookDemandItemDto

// Maps a list index to the content type of the item at that index.
fun DemandItemContentType(
    contentType: (BookDemandItemDto) -> Any?,
    items: List<BookDemandItemDto>
): (Int) -> Any? {
    // Reads items at each call; index must lie within 0 until items.size.
    return { index: Int ->
        contentType(items[index])
    }
}
