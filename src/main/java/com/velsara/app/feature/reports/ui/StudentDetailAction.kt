/*
 * Callable click handler that navigates to this student's detail route through the supplied
 * navigation callback.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.MultiClassStudentDto

internal class StudentDetailAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val student: MultiClassStudentDto
) : () -> Unit {
    override operator fun invoke() {
        // Only the student id goes into the route.
        onNavigate(AppRoute.StudentDetail(student.studentId))
    }
}
