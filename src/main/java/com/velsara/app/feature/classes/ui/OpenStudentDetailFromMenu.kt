/*
 * Navigates to the StudentDetail route for the captured item's studentId through the supplied
 * callback; it behaves the same as OpenStudentDetailFromRow.
 */
package com.velsara.app.feature.classes.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.classes.data.ClassStudentItem

internal class OpenStudentDetailFromMenu(
    private val onNavigate: (AppRoute) -> Unit,
    private val item: ClassStudentItem,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(item.studentId))
    }
}
