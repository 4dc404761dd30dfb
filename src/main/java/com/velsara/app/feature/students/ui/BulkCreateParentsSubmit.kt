/*
 * Sends the ids of the current stages to the repository in one bulk parent-creation call. The
 * outcome goes into Compose state holders: the response on success, an error message on failure.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.i18n.L
import com.velsara.app.feature.parent.data.BulkCreateParentsResponseDto
import com.velsara.app.feature.parent.data.CurrentNextStageDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

suspend fun submitBulkCreateParents(
    repository: ParentPortalRepository,
    stages: MutableState<List<CurrentNextStageDto>>,
    result: MutableState<BulkCreateParentsResponseDto?>,
    errorMsg: MutableState<String?>,
    submitting: MutableState<Boolean>,
) {
    // Only each stage's id is sent, and an empty stage list is passed on as an empty id list.
    val ids = stages.value.map { it.id }
    repository.bulkCreateParents(ids)
        .onSuccess { result.value = it }
        .onFailure { errorMsg.value = it.message ?: L.networkError }
    // Cleared after either outcome is recorded, so the screen leaves its submitting state in both
    // cases.
    submitting.value = false
}
