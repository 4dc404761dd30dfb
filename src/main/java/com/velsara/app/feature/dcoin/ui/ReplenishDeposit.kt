/*
 * Replenishes one student's deposit, sharing the dcoinDone and DzMessenger handling that
 * allocation also uses.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DcoinStudent

// Replenishes the student's deposit, closes the dialog on success and clears the saving flag.
internal suspend fun replenishDeposit(
    repository: DcoinRepository,
    student: DcoinStudent,
    amount: MutableState<Int>,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
    saving: MutableState<Boolean>,
) {
    // Only the student's id and the amount, widened to Double, are sent.
    repository.replenish(student.id, amount.value.toDouble()).fold(
        onSuccess = { dcoinDone(dialog, reloadKey, it, "Depozit dolduryldy!") },
        onFailure = { DzMessenger.error(it) },
    )
    // Runs after either fold branch, so failures also clear the flag.
    saving.value = false
}
