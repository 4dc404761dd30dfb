/*
 * Sends a create-or-update parent request built from the caller's Compose state and writes the
 * outcome back into that state. A blank or whitespace-only full name is sent as null, and the
 * typed password is replaced by null whenever random generation is selected. A success stores the
 * response and then calls onDone, while a failure puts its message, or L.networkError when it has
 * none, in errorMsg.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.feature.parent.data.CreateOrUpdateParentRequest
import com.velsara.app.feature.parent.data.CreateOrUpdateParentResponseDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

internal suspend fun submitCreateOrUpdateParent(
    repository: ParentPortalRepository,
    trimmedPhone: String,
    ids: List<Int>,
    trimmedPw: String,
    fullName: MutableState<String>,
    generateRandom: MutableState<Boolean>,
    sendSms: MutableState<Boolean>,
    onDone: () -> Unit,
    result: MutableState<CreateOrUpdateParentResponseDto?>,
    errorMsg: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    val response =
        repository.createOrUpdateParent(
            CreateOrUpdateParentRequest(
                phone = trimmedPhone,
                fullName = fullName.value.trim().ifBlank { null },
                studentIds = ids,
                generateRandom = generateRandom.value,
                newPassword =
                    if (generateRandom.value) {
                        null
                    } else {
                        trimmedPw
                    },
                sendSms = sendSms.value,
            ),
        )
    if (response.isSuccess) {
        result.value = response.getOrThrow()
        onDone()
    }
    response.exceptionOrNull()?.also { error -> errorMsg.value = error.message ?: L.networkError }
    // Reached after either outcome, so the saving flag is cleared whether the request succeeded or
    // failed.
    saving.value = false
}
