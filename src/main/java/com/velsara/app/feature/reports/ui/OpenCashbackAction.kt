/*
 * Opens cashback for one student by writing a target into shared Compose state that other
 * composables observe.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.MultiClassStudentDto

internal class OpenCashbackAction(
    private val student: MultiClassStudentDto,
    private val cashbackState: MutableState<CashbackTarget?>
) : () -> Unit {
    override operator fun invoke() {
        // Overwrites any earlier target; ids holds just this student.
        cashbackState.value = CashbackTarget(
            ids = listOf(student.studentId),
            reason = "Birden köp topara ýazylandygy üçin cashback",
            title = student.fullName
        )
    }
}
