/*
 * Marks the student present at the event through the store's repository.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.teacher.data.TeacherEventDto
import com.velsara.app.feature.teacher.data.TeacherEventStudentDto

/**
 * Success becomes a null message; a failed Result passes through unchanged.
 */
internal suspend fun markAttendancePresent(store: TeacherPortalStore, ev: TeacherEventDto, s: TeacherEventStudentDto): Result<String?> =
    store.repository.markEventAttendance(ev.id, s.studentId, true).map { null }
