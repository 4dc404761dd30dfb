/*
 * Draws the class card at a given index of items for a lazy list, and a click passes that class's
 * id to onOpenClass.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velsara.app.feature.students.data.StudentClassDto

internal class StudentClassesItemBlock(
    private val items: List<StudentClassDto>,
    private val onOpenClass: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // The click lambda is remembered per callback and dto.
        StudentClassCard(
            dto = dto,
            onClick = remember(onOpenClass, dto) {
                { onOpenClass(dto.id) }
            }
        )
    }
}
