/*
 * Renders one lazy-list row as a class card, looked up by index. Whether it is expanded comes from
 * a shared set of class ids, so expansion state lives outside the row.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.velsara.app.feature.student.data.StudentPortalClassDto
import com.velsara.app.feature.student.data.StudentProfileDto

/** Элемент списка классов: карточка класса, раскрываемая и сворачиваемая по нажатию. */
private class StudentClassItemContent(
    private val items: List<StudentPortalClassDto>,
    private val profile: StudentProfileDto,
    private val expandedClassIds: MutableState<Set<Int>>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items, or the lookup throws IndexOutOfBoundsException.
        val dto = items[index]
        val expanded = dto.id in expandedClassIds.value
        // The toggle uses the expanded value read at composition. For example, with id 7 in {3,
        // 7}, a tap gives {3}, and a second tap gives back {3, 7}.
        StudentClassCard(
            dto = dto,
            currentAcademicStageNumber = profile.minAcademicStageNumber,
            expanded = expanded,
            onToggle = {
                expandedClassIds.value = if (expanded) expandedClassIds.value - dto.id
                else expandedClassIds.value + dto.id
            },
        )
    }
}
