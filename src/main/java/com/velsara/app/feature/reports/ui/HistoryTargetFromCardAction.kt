/*
 * Writes the captured student into the shared historyTarget state, so readers of that state
 * recompose; calling it again reassigns the same student.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.AbsenceStudentDto

private class HistoryTargetFromCardAction(
    private val historyTarget: MutableState<AbsenceStudentDto?>,
    private val student: AbsenceStudentDto,
) : () -> Unit {
    override fun invoke() {
        historyTarget.value = student
    }
}
