/*
 * Four private submit helpers share one pattern: each sets the busy flag, launches a coroutine in
 * the caller's scope, and calls one repository method with values read from the given
 * MutableStates. The returned message goes, with the dialog and reload states and the same fixed
 * label, to done. Any Exception's message, or its toString when the message is null, is shown
 * through DzMessenger. The busy flag is cleared in finally on both paths.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DcoinStudent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The third, foreign design's submits (wallets: fundTeacher, replenishDeposit, chargeStudent, a teacher-to-student
// transfer); DcoinRepository has none of these calls. Left out of the build (README); the sheets that stood
// here are in DcoinScreen.kt.

private fun submitTeacherPay(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: DcoinRepository,
    teacherIdState: MutableState<Int>,
    amountState: MutableState<Int>,
    reasonState: MutableState<String>,
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
) {
    // The flag is set before launch, so it is already true when this function returns, before the
    // coroutine has run.
    busyState.value = true
    scope.launch {
        try {
            // The state values are read inside the coroutine, so a change made between this call
            // and the coroutine's start is what gets sent.
            val message = repository.fundTeacher(teacherIdState.value, amountState.value, reasonState.value)
            done(dialogState, reloadState, message, "Tamamlandy")
        } catch (e: Exception) {
            DzMessenger.show(e.message ?: e.toString())
        } finally {
            // Running in finally means the busy flag goes back to false after both a success and a
            // caught failure.
            busyState.value = false
        }
    }
}

/**
 * The student is passed as a plain object, so its id is fixed when the helper is called, while the
 * amount is still read from state later.
 */
private fun submitDeposit(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: DcoinRepository,
    student: DcoinStudent,
    amountState: MutableState<Int>,
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
) {
    busyState.value = true
    scope.launch {
        try {
            val message = repository.replenishDeposit(student.id, amountState.value)
            done(dialogState, reloadState, message, "Tamamlandy")
        } catch (e: Exception) {
            DzMessenger.show(e.message ?: e.toString())
        } finally {
            busyState.value = false
        }
    }
}

/**
 * This takes both the amount and the title from state; the student id is taken from the object
 * passed in.
 */
private fun submitReason(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: DcoinRepository,
    student: DcoinStudent,
    amountState: MutableState<Int>,
    titleState: MutableState<String>,
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
) {
    busyState.value = true
    scope.launch {
        try {
            val message = repository.chargeStudent(student.id, amountState.value, titleState.value)
            done(dialogState, reloadState, message, "Tamamlandy")
        } catch (e: Exception) {
            DzMessenger.show(e.message ?: e.toString())
        } finally {
            busyState.value = false
        }
    }
}

private fun submitTransfer(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: DcoinRepository,
    teacherIdState: MutableState<Int>,
    studentIdState: MutableState<Int>,
    amountState: MutableState<Int>,
    noteState: MutableState<String>,
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
) {
    busyState.value = true
    scope.launch {
        try {
            // Arguments go in the order teacher id, student id, amount, note. Each is read from
            // its own state.
            val message = repository.transfer(
                teacherIdState.value,
                studentIdState.value,
                amountState.value,
                noteState.value,
            )
            done(dialogState, reloadState, message, "Tamamlandy")
        } catch (e: Exception) {
            // As in the other helpers, a failure shows only this message and leaves the dialog and
            // reload states untouched.
            DzMessenger.show(e.message ?: e.toString())
        } finally {
            busyState.value = false
        }
    }
}
