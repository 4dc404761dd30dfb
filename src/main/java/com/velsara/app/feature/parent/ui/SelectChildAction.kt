package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.parent.data.ParentChildSummaryDto

/**
 * Click handler that selects its child and collapses all attendance logs when the selection
 * changes.
 */
internal class SelectChildAction(
    private val child: ParentChildSummaryDto,
    private val selectedChildId: MutableState<Int?>,
    private val expandedAttLogClassIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // Reset the attendance-log disclosure only when a different child is
        // picked; re-tapping the same child keeps it as it is.
        if (selectedChildId.value != child.id) {
            selectedChildId.value = child.id
            expandedAttLogClassIds.value = emptySet()
        }
    }
}
