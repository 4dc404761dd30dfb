/*
 * Callback that opens or closes one class's attendance log by adding or removing its id in the
 * shared set. The direction comes from the flag captured at creation, not from the set's current
 * contents.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.parent.data.ParentChildClassDto

internal class ToggleAttLogClassAction(
    private val isAttLogExpanded: Boolean,
    private val cls: ParentChildClassDto,
    private val expandedAttLogClassIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        expandedAttLogClassIds.value = if (isAttLogExpanded) {
            expandedAttLogClassIds.value - cls.id
        } else {
            expandedAttLogClassIds.value + cls.id
        }
    }
}
