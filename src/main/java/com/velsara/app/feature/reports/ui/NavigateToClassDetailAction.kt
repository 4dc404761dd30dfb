/*
 * Wraps a navigation callback and an absent class into a no-argument action that opens that
 * class's detail route.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.AbsentClassDto

internal class NavigateToClassDetailAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val c: AbsentClassDto
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.ClassDetail(c.classId))
    }
}
