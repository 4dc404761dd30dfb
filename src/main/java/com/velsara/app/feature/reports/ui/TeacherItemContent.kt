/*
 * Adds one lazy-list item per teacher, each a card holding the teacher analytics button; an empty
 * list adds nothing.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import com.velsara.app.feature.reports.data.GeneralTeacherItemDto

internal fun LazyListScope.teacherReportItems(
    teachers: List<GeneralTeacherItemDto>,
    onNavigate: ((String) -> Unit)?,
) {
    items(teachers) { teacher ->
        TeacherCard(teacher, onNavigate)
    }
}
