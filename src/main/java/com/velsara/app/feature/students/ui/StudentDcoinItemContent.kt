/*
 * Renders one dcoin history entry, picked by index from a fixed list, as card-wrapped detail
 * content for a lazy list item.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.students.data.StudentDcoinHistoryItem

internal class StudentDcoinItemContent(
    private val items: List<StudentDcoinHistoryItem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the list's bounds.
        val item = items[index]
        DzCard {
            StudentDetailItemContent(item)
        }
    }
}
