package com.velsara.app.feature.students.ui

import com.velsara.app.core.navigation.AppRoute

// Row callback that opens the detail screen of the given student.
internal class StudentDetailNavigation(
    private val onNavigate: (AppRoute) -> Unit,
    private val sid: Int
) : () -> Unit {
    /**
     * sid is fixed at construction, so every call opens that student.
     */
    override fun invoke() {
        onNavigate(AppRoute.StudentDetail(sid))
    }
}
