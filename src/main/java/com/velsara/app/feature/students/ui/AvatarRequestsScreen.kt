package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StudentsRepository

internal suspend fun submitAvatarRejection(
    repository: StudentsRepository,
    requestId: Int,
    reason: MutableState<String>,
    onDone: () -> Unit,
    saving: MutableState<Boolean>,
) {
    // Surrounding whitespace is trimmed from the reason before it is sent.
    val result = repository.rejectAvatarRequest(requestId, reason.value.trim())
    if (result.isSuccess) {
        DzMessenger.show("Surat talaby ret edildi.")
        onDone()
    }
    result.exceptionOrNull()?.let(DzMessenger::error)
    // Cleared after success and failure alike, so the form can be used again after an error.
    saving.value = false
}
