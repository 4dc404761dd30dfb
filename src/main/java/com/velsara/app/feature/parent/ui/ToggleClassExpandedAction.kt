/*
 * Callback that expands or collapses one class card by adding or removing its id in the shared
 * set. The captured flag decides the direction, so a stale action can repeat the same change.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.parent.data.ParentChildClassDto

internal class ToggleClassExpandedAction(
    private val isExpanded: Boolean,
    private val cls: ParentChildClassDto,
    private val expandedClassIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        expandedClassIds.value = if (isExpanded) {
            expandedClassIds.value - cls.id
        } else {
            expandedClassIds.value + cls.id
        }
    }
}
