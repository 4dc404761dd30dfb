/*
 * A no-argument action that stores its captured stop-list item as the pending edit target in
 * shared Compose state.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.students.data.StopListItem

class SetStopListEditTarget(
    private val item: StopListItem,
    private val editTarget: MutableState<StopListItem?>,
) : () -> Unit {
    override fun invoke() {
        editTarget.value = item
    }
}
