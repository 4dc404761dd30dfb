package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.students.data.WaitingListItem

// Row callback that marks the entry as the transfer target.
internal class SetTransferTarget(
    private val transferTarget: MutableState<WaitingListItem?>,
    private val entry: WaitingListItem
) : () -> Unit {
    override fun invoke() {
        // This only records the entry; the stop check and transfer happen in
        // transferSheetStopCheck.
        transferTarget.value = entry
    }
}
