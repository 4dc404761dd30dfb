/*
 * Wraps a navigation callback and an absent student into a no-argument action.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.AbsentStudentDto

internal class NavigateToAbsentStudentDetailAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val s: AbsentStudentDto
) : () -> Unit {
    override fun invoke() {
        // Only studentId reaches the route.
        onNavigate(AppRoute.StudentDetail(s.studentId))
    }
}
