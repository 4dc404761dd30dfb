/*
 * Asks the repository to unlock one student's vending card, then confirms success and increments
 * reloadKey, or reports the failure, and finally clears busy.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StudentsRepository

suspend fun unlockVendingCardAction(
    repository: StudentsRepository,
    studentId: Int,
    reloadKey: MutableState<Int>,
    busy: MutableState<Boolean>
) {
    val result = repository.unlockVendingCard(studentId)
    if (result.isSuccess) {
        DzMessenger.show("Kart blokdan açyldy!")
        // Bumping the key makes the card section reload its data
        reloadKey.value = reloadKey.value + 1
    }
    // A Result holds either a value or an exception, so only one of the two branches fires.
    result.exceptionOrNull()?.let { DzMessenger.error(it) }
    busy.value = false
}
