/*
 * Bundles the attendance edit screen's repository, identifiers and Compose state holders so that a
 * suspend call can load the screen later. Invoking it hands the same state objects to
 * loadAttendanceEditScreen, so any writes made to them reach the composables that read those
 * holders.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velsara.app.feature.classes.data.AttendanceSheetDto
import com.velsara.app.feature.classes.data.ClassesRepository
import kotlinx.coroutines.CoroutineScope

class LoadAttendanceEditAction(
    private val nd: String,
    private val isEdit: Boolean,
    private val repository: ClassesRepository,
    private val attendanceId: Int?,
    private val classId: Int,
    private val errorMessage: MutableState<String>,
    private val students: SnapshotStateList<EditableAttendance>,
    private val sheet: MutableState<AttendanceSheetDto>,
    private val lessonCount: MutableState<Int>,
    private val date: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Arguments go positionally in the callee's parameter order, with nd last; errorMessage
        // and date share a type, so swapping them would still compile.
        loadAttendanceEditScreen(isEdit, repository, attendanceId, classId, errorMessage, students, sheet, lessonCount, date, isLoading, nd)
    }
}
