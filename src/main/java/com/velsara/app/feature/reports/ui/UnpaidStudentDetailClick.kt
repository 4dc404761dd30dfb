/*
 * Click handler that navigates to the student detail route using the studentId of the given
 * unpaid-student item.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.UnpaidStudentItemDto

internal class UnpaidStudentDetailClick(
    private val onNavigate: (AppRoute) -> Unit,
    private val dto: UnpaidStudentItemDto,
) : () -> Unit {
    override fun invoke() = onNavigate(AppRoute.StudentDetail(dto.studentId))
}
