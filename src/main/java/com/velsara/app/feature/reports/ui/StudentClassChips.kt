package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.feature.reports.data.MultiClassStudentDto

/**
 * Emits one plain, non-clickable chip per class straight into the caller's layout; nothing when
 * classes is empty.
 */
internal class StudentClassChips(private val student: MultiClassStudentDto) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        student.classes.forEach { it ->
            val ref = it
            DzChip(
                text = ref.className
            )
        }
    }
}
