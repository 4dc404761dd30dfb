/*
 * Renders the teacher at a list index in a DzCard through TeacherCard, and passes along the
 * allocation flag and the dialog state.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.dcoin.data.DcoinTeacher

private class TeacherItem(
    private val items: List<DcoinTeacher>,
    private val canAllocate: Boolean,
    private val dialog: MutableState<DcoinTeacher?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val teacher = items[index]
        DzCard {
            TeacherCard(teacher = teacher, canAllocate = canAllocate, dialog = dialog)
        }
    }
}
