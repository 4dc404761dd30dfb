/*
 * Sends one bulk parent password SMS request built from the filter states. It then either stores
 * the response and calls onDone, or writes an error text to errorMsg, and in both cases clears
 * sending.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.i18n.L
import com.velsara.app.feature.parent.data.BulkParentPasswordSmsRequest
import com.velsara.app.feature.parent.data.BulkParentPasswordSmsResponseDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

internal suspend fun BulkParentPasswordSmsSender(
    repository: ParentPortalRepository,
    classId: MutableState<Int?>,
    stageId: MutableState<Int?>,
    onlyWithoutPassword: MutableState<Boolean>,
    onDone: () -> Unit,
    result: MutableState<BulkParentPasswordSmsResponseDto?>,
    errorMsg: MutableState<String>,
    sending: MutableState<Boolean>
) {
    // With class 3 and stage 2 selected, the request carries classId 3 and stageId null. With no
    // class selected, it carries stageId 2.
    val resp = repository.bulkPasswordSms(BulkParentPasswordSmsRequest(
        classId = classId.value,
        // The stage filter only applies when no class is selected
        stageId = if (classId.value == null) stageId.value else null,
        onlyWithoutPassword = onlyWithoutPassword.value
    ))
    resp.onSuccess { result.value = it; onDone() }
    resp.onFailure { errorMsg.value = it.message ?: L.networkError }
    sending.value = false
}
