/*
 * Awards dcoin for the event to one student, sent as a one-element id list.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.teacher.data.TeacherEventDto
import com.velsara.app.feature.teacher.data.TeacherEventStudentDto

/**
 * Yields the first failure's message, or null when none failed.
 */
internal suspend fun giveDcoinToStudent(store: TeacherPortalStore, ev: TeacherEventDto, s: TeacherEventStudentDto): Result<String?> =
    store.repository.eventDcoin(ev.id, listOf(s.studentId)).map { it.failed.firstOrNull()?.message }
