/*
 * Awards dcoin for the event by calling eventDcoin with the marked students still waiting for their coins, then turns the response
 * into one message.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.core.i18n.L
import com.velsara.app.feature.teacher.data.TeacherEventDto

internal suspend fun giveDcoinToAllStudents(store: TeacherPortalStore, ev: TeacherEventDto): Result<String?> =
    store.repository.eventDcoin(ev.id, ev.myStudents.filter { it.attended != null && !it.dcoinDone }.map { it.studentId }).map { response ->
        if (response.failed.isEmpty()) {
            L.dcoinDoneFor(response.done)
        } else {
            // Each failure becomes a "name: message" line, joined by newlines.
            response.failed.joinToString("\n") { "${it.name}: ${it.message}" }
        }
    }
