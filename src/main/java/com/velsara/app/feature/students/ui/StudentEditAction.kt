package com.velsara.app.feature.students.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.students.data.StudentItem

// Row action: opens the edit screen for the given student.
class StudentEditAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val item: StudentItem,
) : () -> Unit {
    /**
     * Passes only the student's id; the rest of the row is not sent with the route.
     */
    override fun invoke() {
        onNavigate(AppRoute.StudentEdit(item.id))
    }
}
