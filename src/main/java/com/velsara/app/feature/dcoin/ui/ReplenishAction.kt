/*
 * Click handler that opens the replenish dialog for one student.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.dcoin.data.DcoinStudent

internal class ReplenishAction(
    private val student: DcoinStudent,
    private val dialog: MutableState<DcoinDialog?>,
) : () -> Unit {
    /**
     * Replaces whatever dialog is currently set, so only this one is pending.
     */
    override fun invoke() {
        dialog.value = DcoinDialog.Replenish(student)
    }
}
