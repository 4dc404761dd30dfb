/*
 * Sends a password reset for the student in dto, building the request from the toggle states. On
 * success it stores the response and calls onDone; on failure it stores a message for display. The
 * saving flag is cleared after either outcome.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.feature.students.data.ResetStudentPasswordRequest
import com.velsara.app.feature.students.data.ResetStudentPasswordResponse
import com.velsara.app.feature.students.data.StudentDetailDto
import com.velsara.app.feature.students.data.StudentsRepository

internal suspend fun submitResetStudentPassword(
    repository: StudentsRepository,
    dto: StudentDetailDto,
    trimmed: String,
    generateRandom: MutableState<Boolean>,
    sendSms: MutableState<Boolean>,
    onDone: () -> Unit,
    result: MutableState<ResetStudentPasswordResponse?>,
    errorMsg: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    repository
        .resetStudentPassword(
            dto.id,
            ResetStudentPasswordRequest(
                newPassword = if (generateRandom.value) null else trimmed,
                generateRandom = generateRandom.value,
                sendSms = sendSms.value,
            ),
        )
        .onSuccess {
            result.value = it
            onDone()
        }.onFailure { errorMsg.value = it.message ?: L.networkError }
    saving.value = false
}
