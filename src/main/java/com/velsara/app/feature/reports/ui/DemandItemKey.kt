package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.BookDemandItemDto

// Maps a list index to the key of the item at that index.
fun DemandItemKey(key: (BookDemandItemDto) -> Any, items: List<BookDemandItemDto>): (Int) -> Any {
    // The lookup runs at each call; an out-of-range index throws.
    return { index: Int ->
        items[index].let { item -> key(item) }
    }
}
