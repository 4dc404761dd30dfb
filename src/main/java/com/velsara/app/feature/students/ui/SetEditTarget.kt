/*
 * Row callback that, when invoked, stores its entry in the shared edit-target state, replacing any
 * earlier value.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.students.data.WaitingListItem

internal class SetEditTarget(
    private val editTarget: MutableState<WaitingListItem?>,
    private val entry: WaitingListItem
) : () -> Unit {
    override fun invoke() {
        editTarget.value = entry
    }
}
