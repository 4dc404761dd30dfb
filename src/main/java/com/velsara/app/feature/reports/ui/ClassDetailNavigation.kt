/*
 * Function object that, when invoked, navigates to the class detail route for the captured item's
 * classId.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.ClassDistributionItemDto

internal class ClassDetailNavigation(private val onNavigate: (AppRoute) -> Unit, private val c: ClassDistributionItemDto) : () -> Unit {
    override fun invoke() = onNavigate(AppRoute.ClassDetail(c.classId))
}
