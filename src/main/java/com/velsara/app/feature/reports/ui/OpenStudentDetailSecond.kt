/*
 * Invoking this callback passes onNavigate a student detail route built from the studentId of the
 * roster row it holds.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto

private class OpenStudentDetailSecond(
    private val onNavigate: (AppRoute) -> Unit,
    private val row: CategoryStudentRosterItemDto,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(row.studentId))
    }
}
