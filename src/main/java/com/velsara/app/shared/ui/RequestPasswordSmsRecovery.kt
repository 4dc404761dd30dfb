/*
 * Sends a password-reset SMS request for the trimmed phone number through either the parent or the
 * student repository, picked by isParent. The outcome is written into the caller's Compose state
 * holders: a success or error message, then the sending flag.
 */
package com.velsara.app.shared.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.student.data.StudentPortalRepository

suspend fun requestPasswordSmsRecovery(
    parentRepo: ParentPortalRepository,
    studentRepo: StudentPortalRepository,
    isParent: MutableState<Boolean>,
    phone: MutableState<String>,
    successMsg: MutableState<String>,
    errorMsg: MutableState<String>,
    sending: MutableState<Boolean>,
) {
    // Only one repository is called per invocation, and both branches handle the Result the same
    // way, so the messages look alike for either role.
    if (isParent.value) {
        parentRepo.requestPasswordSms(phone.value.trim()).onSuccess { response ->
            // Fall back to the generic success text when the server sends no usable message
            successMsg.value = response.message?.takeIf { it.isNotBlank() } ?: L.success
        }.onFailure {
            // A failure whose exception has no message falls back to the generic network-error
            // text.
            errorMsg.value = it.message ?: L.networkError
        }
    } else {
        studentRepo.requestPasswordSms(phone.value.trim()).onSuccess { response ->
            successMsg.value = response.message?.takeIf { it.isNotBlank() } ?: L.success
        }.onFailure {
            errorMsg.value = it.message ?: L.networkError
        }
    }
    // Reset after either outcome. Nothing here sets it to true, so the caller raises it before
    // calling.
    sending.value = false
}
