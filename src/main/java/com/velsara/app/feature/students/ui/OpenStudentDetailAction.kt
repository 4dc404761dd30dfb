/*
 * Click handler that navigates to a student's detail screen by handing onNavigate an
 * AppRoute.StudentDetail built from the student's id.
 */
package com.velsara.app.feature.students.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.students.data.StudentItem

class OpenStudentDetailAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val s: StudentItem,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(s.id))
    }
}
