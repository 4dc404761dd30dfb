/*
 * Downloads an attachment through the repository, opens the file on success and shows any error.
 * It then removes the attachment's entry from the shared opening map.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto

/**
 * Downloads a homework attachment and opens it.
 * Reports a failure and clears the opening state when complete.
 */
internal class HomeworkAttachmentOpen(
    private val store: TeacherPortalStore,
    private val attachment: HomeworkAttachmentDto,
    private val opening: SnapshotStateMap<Int, Unit>,
) {
    suspend operator fun invoke() {
        val result = store.repository.downloadHomeworkAttachment(attachment)
        if (result.isSuccess) {
            DzFiles.open(result.getOrThrow())
        }
        result.exceptionOrNull()?.let { DzMessenger.error(it) }
        // This runs after either outcome, so the entry is cleared even after a failed download.
        opening.remove(attachment.id)
    }
}
