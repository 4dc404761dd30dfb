/*
 * Submits the current pin value as the student's new vending PIN, then shows a confirmation and
 * calls onDone on success, or reports the error.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StudentsRepository

suspend fun resetVendingPinAction(
    repository: StudentsRepository,
    studentId: Int,
    pin: MutableState<String>,
    onDone: () -> Unit,
    saving: MutableState<Boolean>
) {
    val result = repository.resetVendingPin(studentId, pin.value)
    if (result.isSuccess) {
        DzMessenger.show("PIN-kod üstünlikli üýtgedildi!")
        onDone()
    }
    result.exceptionOrNull()?.let { DzMessenger.error(it) }
    // Runs after either outcome, and after onDone on success.
    saving.value = false
}
