/*
 * Renders one row of a lazy list of Dcoin history entries: the invoke operator, an extension on
 * LazyItemScope, looks up the item at the given index and hands it to DcoinHistoryCard.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.feature.student.data.StudentPortalDcoinHistoryItem

private class DcoinHistoryItemContent(
    private val items: List<StudentPortalDcoinHistoryItem>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        DcoinHistoryCard(item)
    }
}
