/*
 * Deletes a homework task by its id. A failure is kept, and success maps to a null message.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto

internal suspend fun deleteHomeworkTask(
    store: TeacherPortalStore,
    t: TeacherHomeworkTaskDto,
): Result<String?> {
    val result = store.repository.deleteHomework(t.id)
    return result
        .map { null }
}
