/*
 * Navigates to the student detail route by passing the captured student's studentId to the
 * supplied onNavigate callback.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.AbsenceStudentDto

private class OpenStudentDetailAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val student: AbsenceStudentDto,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(student.studentId))
    }
}
