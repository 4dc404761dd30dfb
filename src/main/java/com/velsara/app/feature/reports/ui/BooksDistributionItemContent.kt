package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.BookDistributionItemDto

// Row of the distribution list: the item at [index] shown inside a card.
@Composable
fun LazyItemScope.BooksDistributionItemContent(items: List<BookDistributionItemDto>, index: Int) {
    // items and index must match the list the row was created for; an index past items.size
    // throws.
    items[index].let { dto ->
        DzCard { BooksDistributionCardContent(dto) }
    }
}
