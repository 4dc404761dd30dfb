/*
 * Creates a homework from the form state, then uploads each picked file to it. It returns a
 * message for the caller. The creation fails the whole result, but file problems only change which
 * message is returned.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.teacher.data.CreateHomeworkRequest
import com.velsara.app.feature.teacher.data.TeacherGroupDto

internal suspend fun createHomeworkWithFiles(
    store: TeacherPortalStore,
    group: TeacherGroupDto,
    hwKind: MutableState<String>,
    hwTitle: MutableState<String>,
    hwText: MutableState<String>,
    hwDueDate: MutableState<String>,
    hwRewardStr: MutableState<String>,
    uploads: List<PickedFile>,
): Result<String> {
    val homeworkResult =
        store.repository.createHomework(
            group.classId,
            CreateHomeworkRequest(
                kind = hwKind.value,
                title = hwTitle.value.trim(),
                text = hwText.value.trim().ifBlank { null },
                dueDate = hwDueDate.value,
                rewardDc = hwRewardStr.value.toIntOrNull() ?: 0,
            ),
        )
    if (homeworkResult.isFailure) {
        // Passes on the same exception that the creation failed with.
        return Result.failure(homeworkResult.exceptionOrNull()!!)
    }
    val homeworkId = homeworkResult.getOrThrow().id
    if (homeworkId == null) {
        // Without an id, files cannot be attached, so uploads are skipped.
        return Result.success(L.hwSent)
    }

    var failedUploads = 0
    // Files upload one at a time in list order. Each failure is reported and counted, but does not
    // stop the rest.
    uploads.forEach { file ->
        val uploadResult =
            store.repository.uploadHomeworkFile(homeworkId, file)
        uploadResult
            .onFailure { error ->
                DzMessenger.error(error)
            }
        if (uploadResult.isFailure) failedUploads += 1
    }

    // Succeeds even when uploads fail. For example, 3 files with 1 failure returns hwFilesFailed.
    return Result.success(
        if (failedUploads > 0) {
            L.hwFilesFailed
        } else {
            L.hwSent
        },
    )
}
