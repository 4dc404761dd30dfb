/*
 * Uploads the picked files to a task one at a time, showing each failure's error as it happens and
 * counting the failures.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto

/**
 * Uploads a list of picked files as homework attachments.
 * Reports each failure; succeeds with a notice if at least one upload worked.
 */
internal class HomeworkFilesUpload(
    private val ok: List<PickedFile>,
    private val store: TeacherPortalStore,
    private val task: TeacherHomeworkTaskDto,
) {
    suspend operator fun invoke(): Result<String?> {
        var failed = 0
        for (file in ok) {
            val result = store.repository.uploadHomeworkFile(task.id, file)
            result.exceptionOrNull()?.let { DzMessenger.error(it) }
            if (result.isFailure) failed++
        }
        // The notice is set only when at least one upload worked. With three files and two
        // failures, the notice is set. If all uploads fail, or there are no files, it is null.
        val successNotice = if (failed < ok.size) L.hwFilesAdded else null
        // The result is always a success. Failures are reported only through the messenger.
        return Result.success(successNotice)
    }
}
