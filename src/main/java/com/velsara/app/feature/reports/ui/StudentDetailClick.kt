/*
 * Click callback that opens the detail route for one student's id; both report cards create one
 * for each clickable name.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.MultiClassStudentDto

class StudentDetailClick(
    private val onNavigate: (AppRoute) -> Unit,
    private val dto: MultiClassStudentDto,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(dto.studentId))
    }
}
