/*
 * Click handler that opens the revoke dialog for one student.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.dcoin.data.DcoinStudent

internal class RevokeAction(
    private val student: DcoinStudent,
    private val dialog: MutableState<DcoinDialog?>,
) : () -> Unit {
    /**
     * Replaces whatever dialog is currently set, so only this one is pending.
     */
    override fun invoke() {
        dialog.value = DcoinDialog.Revoke(student)
    }
}
