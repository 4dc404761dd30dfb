/*
 * Saves a group's attendance by updating the record being edited or creating one for the group's
 * class. It then writes the outcome into Compose state the caller observes.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.SaveAttendanceRequest
import com.velsara.app.feature.teacher.data.TeacherGroupDto

internal suspend fun saveAttendance(
    store: TeacherPortalStore,
    req: SaveAttendanceRequest,
    group: TeacherGroupDto,
    attendanceEditId: MutableState<Int?>,
    attendanceSaved: MutableState<Boolean>,
    attendanceSaving: MutableState<Boolean>,
) {
    val editingId = attendanceEditId.value
    val result =
        if (editingId != null) {
            store.classes.updateAttendance(editingId, req)
        } else {
            store.classes.createAttendance(group.classId, req)
        }
    result
        .onSuccess { response ->
            if (response.attendanceId > 0) attendanceEditId.value = response.attendanceId
            attendanceSaved.value = true
            // The confirmation message appears only when the response reports at least one SMS.
            if (response.smsCount > 0) {
                DzMessenger.show(L.attendanceSaved)
            }
        }.onFailure { DzMessenger.error(it) }
    // Reached after success and failure alike.
    attendanceSaving.value = false
}
