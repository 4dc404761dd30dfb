/*
 * Wraps a navigation callback and an absence-report student into a no-argument action.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.AbsenceStudentDto

internal class NavigateToStudentDetailAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val s: AbsenceStudentDto
) : () -> Unit {
    override fun invoke() {
        // Builds the student detail route from studentId alone.
        onNavigate(AppRoute.StudentDetail(s.studentId))
    }
}
