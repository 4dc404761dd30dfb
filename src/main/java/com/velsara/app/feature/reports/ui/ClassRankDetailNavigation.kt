/*
 * Wraps a navigation callback and one class rank as a no-argument function that opens that class's
 * detail route.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.ClassPerformanceRankDto

private class ClassRankDetailNavigation(
    private val onNavigate: (AppRoute) -> Unit,
    private val rank: ClassPerformanceRankDto
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.ClassDetail(rank.classId))
    }
}
