/*
 * Renders one class card in a lazy list by casting the item at index i to a class record and
 * reading its two expanded flags from shared id sets. The toggle callbacks it builds write back
 * into those same sets, so every card reading them recomposes with the new state.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.feature.parent.data.ParentChildClassDto
import com.velsara.app.feature.parent.data.ParentChildDetailResponseDto

class ParentClassItemContent(
    private val items: List<Any>,
    private val selectedDetail: ParentChildDetailResponseDto,
    private val expandedClassIds: MutableState<Set<Int>>,
    private val expandedAttLogClassIds: MutableState<Set<Int>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the item at i is not a class record, so only class rows may
        // be routed here.
        val cls = items[i] as ParentChildClassDto
        val isExpanded = cls.id in expandedClassIds.value
        val isAttLogExpanded = cls.id in expandedAttLogClassIds.value
        val minStageNumber = selectedDetail.minAcademicStageNumber
        ParentClassCard(
            cls = cls,
            minAcademicStageNumber = minStageNumber,
            isExpanded = isExpanded,
            isAttLogExpanded = isAttLogExpanded,
            onToggleExpanded = remember(isExpanded, cls) {
                // Keyed on isExpanded and cls, so after each toggle a fresh action captures the
                // current flag.
                ToggleClassExpandedAction(
                    isExpanded = isExpanded,
                    cls = cls,
                    expandedClassIds = expandedClassIds
                )
            },
            onToggleAttLogExpanded = remember(isAttLogExpanded, cls) {
                ToggleAttLogClassAction(
                    isAttLogExpanded = isAttLogExpanded,
                    cls = cls,
                    expandedAttLogClassIds = expandedAttLogClassIds
                )
            }
        )
    }
}
