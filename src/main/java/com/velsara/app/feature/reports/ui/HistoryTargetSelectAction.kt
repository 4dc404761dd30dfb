/*
 * Selects the captured student as historyTarget, replacing any earlier choice; this action never
 * writes null, so clearing happens elsewhere.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.AbsenceStudentDto

private class HistoryTargetSelectAction(
    private val historyTarget: MutableState<AbsenceStudentDto?>,
    private val student: AbsenceStudentDto,
) : () -> Unit {
    override fun invoke() {
        historyTarget.value = student
    }
}
