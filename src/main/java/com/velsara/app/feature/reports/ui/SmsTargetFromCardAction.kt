/*
 * Sets the shared smsTarget state to the captured student and replaces any earlier selection; this
 * action never writes null.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.AbsenceStudentDto

private class SmsTargetFromCardAction(
    private val smsTarget: MutableState<AbsenceStudentDto?>,
    private val student: AbsenceStudentDto,
) : () -> Unit {
    override fun invoke() {
        smsTarget.value = student
    }
}
