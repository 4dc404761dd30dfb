/*
 * Requests a new vending card for one student and writes the outcome into Compose state owned by
 * the caller: the issued card and a bumped reloadKey on success, or an error message on failure.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.IssuedVendingCardDto
import com.velsara.app.feature.students.data.StudentsRepository

suspend fun issueVendingCardAction(
    repository: StudentsRepository,
    studentId: Int,
    issued: MutableState<IssuedVendingCardDto?>,
    reloadKey: MutableState<Int>,
    busy: MutableState<Boolean>
) {
    val result = repository.issueVendingCard(studentId)
    if (result.isSuccess) {
        issued.value = result.getOrThrow()
        // Bumping the key makes the card section reload its data
        reloadKey.value = reloadKey.value + 1
    }
    result.exceptionOrNull()?.let { DzMessenger.error(it) }
    // Runs after either outcome; this function never sets busy to true itself.
    busy.value = false
}
