/*
 * Pairs a navigation callback with one midterm record as a no-argument function that opens that
 * student's detail route.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.StudentMidtermDeltaDto

private class MidtermStudentDetailNavigation(
    private val onNavigate: (AppRoute) -> Unit,
    private val midtermDelta: StudentMidtermDeltaDto
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(midtermDelta.studentId))
    }
}
