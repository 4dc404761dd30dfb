/*
 * Zero-argument callback that, when invoked, asks onNavigate to open the student-detail route for
 * its captured student's id.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.DuplicateStudentItemDto

private class StudentDetailNavigation(
    private val onNavigate: (AppRoute) -> Unit,
    private val student: DuplicateStudentItemDto
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(student.studentId))
    }
}
