/*
 * Navigates to the class detail route for the captured stats entry by passing its classId to the
 * supplied onNavigate callback.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.ClassAttendanceStatsDto

private class OpenClassStatsAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val dto: ClassAttendanceStatsDto,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.ClassDetail(dto.classId))
    }
}
