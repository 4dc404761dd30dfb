/*
 * Renders the child summary at a given list position as a switcher card, flagged selected when its
 * id equals the shared selected-child state. Tapping the card writes both shared states: it
 * selects that child and collapses every expanded attendance log, so readers of those states
 * recompose.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.velsara.app.feature.parent.data.ParentChildSummaryDto

class NestedChildSummaryItem(
    private val items: List<ParentChildSummaryDto>,
    private val selectedChildIdState: MutableState<Int?>,
    private val expandedAttLogClassIdsState: MutableState<Set<Int>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val child = items[index]
        ChildSwitcherCard(
            child,
            child.id == selectedChildIdState.value,
            {
                // Switching child resets the expanded attendance logs
                selectedChildIdState.value = child.id
                expandedAttLogClassIdsState.value = emptySet()
            },
        )
    }
}
