/*
 * Runs a Dcoin action for one class student. It sends the action, amount and reason as a
 * DcoinActionRequest, shows the server's message or a default, and then clears the saving flag.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.DcoinActionRequest

suspend fun submitDcoinAction(
    repository: ClassesRepository,
    classId: Int,
    student: ClassStudentItem,
    actionState: MutableState<String>,
    amountState: MutableState<Int>,
    reasonState: MutableState<String>,
    onDone: () -> Unit,
    savingState: MutableState<Boolean>
) {
    val studentId = student.studentId
    val currentAction = actionState.value
    // The integer amount is widened for the request, so 5 is sent as 5.0.
    val currentAmount = amountState.value.toDouble()
    // A blank reason falls back to a default text that depends on the action
    val reason = reasonState.value.ifBlank {
        // Only the exact action text "revoke" selects the first default; any other action gets the
        // second.
        if (currentAction == "revoke") "Dcoin yzyna alyndy" else "Synpda sylaglandy"
    }
    repository.dcoinAction(classId, studentId, DcoinActionRequest(currentAction, currentAmount, reason))
        .onSuccess {
            // The success value may be null, in which case a fixed message is shown.
            DzMessenger.show(it ?: "Dcoin amaly üstünlikli ýerine ýetirildi")
            onDone()
        }
        .onFailure { DzMessenger.show(it.message ?: "Dcoin geçirip bolmady") }
    savingState.value = false
}
