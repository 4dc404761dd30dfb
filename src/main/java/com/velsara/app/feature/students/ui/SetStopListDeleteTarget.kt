/*
 * A no-argument action that stores its captured stop-list item as the pending delete target in
 * shared Compose state.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.students.data.StopListItem

class SetStopListDeleteTarget(
    private val item: StopListItem,
    private val deleteTarget: MutableState<StopListItem?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = item
    }
}
