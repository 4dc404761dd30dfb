/*
 * Asks the repository to reset the password of the parent with parentId, reading the
 * random-password and SMS choices from Compose state at call time. The typed password is sent only
 * when random generation is off. Success stores the response and calls onDone, and failure sets
 * errorMsg to the exception message or L.networkError.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ResetParentPasswordRequest
import com.velsara.app.feature.parent.data.ResetParentPasswordResponseDto

internal suspend fun submitResetParentPassword(
    repository: ParentPortalRepository,
    parentId: Int,
    trimmed: String,
    generateRandom: MutableState<Boolean>,
    sendSms: MutableState<Boolean>,
    onDone: () -> Unit,
    result: MutableState<ResetParentPasswordResponseDto?>,
    errorMsg: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    val response =
        repository.resetParentPassword(
            parentId,
            ResetParentPasswordRequest(
                generateRandom = generateRandom.value,
                newPassword =
                    if (generateRandom.value) {
                        null
                    } else {
                        trimmed
                    },
                sendSms = sendSms.value,
            ),
        )
    if (response.isSuccess) {
        result.value = response.getOrThrow()
        onDone()
    }
    response.exceptionOrNull()?.also { error -> errorMsg.value = error.message ?: L.networkError }
    // Cleared after either outcome, once the result or error has been written.
    saving.value = false
}
