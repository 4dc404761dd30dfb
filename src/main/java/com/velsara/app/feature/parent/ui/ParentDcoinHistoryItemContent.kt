/*
 * Draws one coin history row for the list item at index i by casting it to a history record; any
 * other item type throws.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.feature.parent.data.ParentDcoinHistoryItemDto

class ParentDcoinHistoryItemContent(
    private val items: List<Any>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        DcoinRow(items[i] as ParentDcoinHistoryItemDto)
    }
}
