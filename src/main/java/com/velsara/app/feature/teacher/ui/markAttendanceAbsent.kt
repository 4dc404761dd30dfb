/*
 * Marks the student absent at the event through the store's repository.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.teacher.data.TeacherEventDto
import com.velsara.app.feature.teacher.data.TeacherEventStudentDto

/**
 * Passes false where the present variant passes true; success maps to null.
 */
internal suspend fun markAttendanceAbsent(store: TeacherPortalStore, ev: TeacherEventDto, s: TeacherEventStudentDto): Result<String?> =
    store.repository.markEventAttendance(ev.id, s.studentId, false).map { null }
