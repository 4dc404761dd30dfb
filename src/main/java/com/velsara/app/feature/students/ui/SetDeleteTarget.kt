/*
 * Row callback that, when invoked, stores its entry in the shared delete-target state, replacing
 * any earlier value.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.students.data.WaitingListItem

internal class SetDeleteTarget(
    private val deleteTarget: MutableState<WaitingListItem?>,
    private val entry: WaitingListItem
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = entry
    }
}
