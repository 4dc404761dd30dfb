/*
 * Renders the attendance entry at index inside a DzCard by passing it and canTake to
 * AttendanceCardContent; index must be within items.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzCard

@Composable
fun LazyItemScope.AttendanceEditItemContent(
    items: List<EditableAttendance>,
    canTake: Boolean,
    index: Int
) {
    val attendance = items[index]
    DzCard {
        AttendanceCardContent(
            attendance = attendance,
            canTake = canTake,
            index = index
        )
    }
}
