/*
 * Packages a navigation callback and a stop-list item into a no-argument action that opens that
 * student's detail route.
 */
package com.velsara.app.feature.students.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.students.data.StopListItem

class OpenStudentDetail(
    private val onNavigate: (AppRoute) -> Unit,
    private val item: StopListItem,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(item.studentId))
    }
}
