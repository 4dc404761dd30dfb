/*
 * Deletes one homework attachment by its id and turns the repository result into a Result that
 * carries the file-deleted message on success.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto

/**
 * Deletes a homework attachment by its ID.
 * Succeeds with the "file deleted" message.
 */
internal class HomeworkAttachmentDelete(
    private val store: TeacherPortalStore,
    private val attachment: HomeworkAttachmentDto,
) {
    /**
     * On failure the repository's exception is passed on unchanged.
     */
    suspend operator fun invoke(): Result<String> =
        store.repository.deleteHomeworkAttachment(attachment.id).fold(
            onSuccess = { Result.success(L.hwFileDeleted) },
            onFailure = { Result.failure(it) },
        )
}
