package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.BookDemandItemDto

// Row of the demand list: the item at [index] shown inside a card.
@Composable
fun LazyItemScope.BooksDemandItemContent(items: List<BookDemandItemDto>, index: Int) {
    // index must lie in 0 until items.size; otherwise items[index] throws
    // IndexOutOfBoundsException before any card is drawn.
    items[index].let { dto ->
        DzCard { BooksDemandCardContent(dto) }
    }
}
