/*
 * Revokes Dcoin from one student by sending the student's id, the amount from state as a Double
 * and the reason to the repository, then hands the outcome to dcoinDone or DzMessenger.error.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DcoinStudent

internal suspend fun revokeDcoin(
    repository: DcoinRepository,
    student: DcoinStudent,
    amount: MutableState<Int>,
    reason: MutableState<String>,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
    saving: MutableState<Boolean>,
) {
    repository.revoke(student.id, amount.value.toDouble(), reason.value)
        .onSuccess { message -> dcoinDone(dialog, reloadKey, message, "Dcoin yzyna alyndy") }
        .onFailure(DzMessenger::error)
    // Runs after either handler, clearing saving.
    saving.value = false
}
