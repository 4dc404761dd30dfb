/*
 * Sends the event's group notification through the repository; success maps to a null message.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.teacher.data.TeacherEventDto

internal suspend fun notifyGroups(store: TeacherPortalStore, ev: TeacherEventDto): Result<String?> =
    store.repository.notifyGroups(ev.id).map { null }
