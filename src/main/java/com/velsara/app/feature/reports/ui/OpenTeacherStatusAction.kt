/*
 * Click handler for a teacher salary row that passes teacherId and the shared status and dialog
 * states to openStatus, omitting preferFixed so openStatus's default applies.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.reports.data.TeacherSalaryRowDto

internal class OpenTeacherStatusAction(
    private val t: TeacherSalaryRowDto,
    private val statusPersonId: MutableState<Int?>,
    private val statusPreferFixed: MutableState<Boolean>,
    private val dialog: MutableState<SalaryDialog?>,
) : () -> Unit {
    override fun invoke() = openStatus(statusPersonId, statusPreferFixed, dialog, t.teacherId)
}
