/*
 * Works as a no-argument callback that opens the allocation dialog for one teacher by writing to
 * shared dialog state.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.dcoin.data.DcoinTeacher

internal class AllocateDialogAction(
    private val teacher: DcoinTeacher,
    private val dialog: MutableState<DcoinDialog?>,
) : () -> Unit {
    override fun invoke() {
        dialog.value = DcoinDialog.Allocate(teacher)
    }
}
