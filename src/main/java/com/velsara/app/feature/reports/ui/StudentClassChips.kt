/*
 * Produces composable content with one chip per entry in the student's class list.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.feature.reports.data.MultiClassStudentDto

internal fun studentClassChips(student: MultiClassStudentDto): @Composable () -> Unit = {
    student.classes.forEach { it ->
        val ref = it
        DzChip(
            text = ref.className
        )
    }
}
