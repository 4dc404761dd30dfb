/*
 * Assigns the captured student to smsTarget, so composables that observe that state recompose with
 * this student selected.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.AbsenceStudentDto

private class SmsTargetSelectAction(
    private val smsTarget: MutableState<AbsenceStudentDto?>,
    private val student: AbsenceStudentDto,
) : () -> Unit {
    override fun invoke() {
        smsTarget.value = student
    }
}
