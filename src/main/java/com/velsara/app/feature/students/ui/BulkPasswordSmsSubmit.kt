/*
 * Builds a bulk password-SMS request from screen state, sends it through the repository, and
 * stores the response or an error message.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.i18n.L
import com.velsara.app.feature.students.data.BulkPasswordSmsRequest
import com.velsara.app.feature.students.data.BulkPasswordSmsResponse
import com.velsara.app.feature.students.data.StudentsRepository

suspend fun submitBulkPasswordSms(
    repository: StudentsRepository,
    classId: MutableState<Int?>,
    stageId: MutableState<Int?>,
    onlyWithoutPassword: MutableState<Boolean>,
    result: MutableState<BulkPasswordSmsResponse?>,
    errorMsg: MutableState<String?>,
    sending: MutableState<Boolean>,
) {
    // A chosen class takes priority over a stage: classId 5 with stageId 2 sends class 5 and a
    // null stage, while a null classId with stageId 2 sends stage 2.
    val request = BulkPasswordSmsRequest(
        classId = classId.value,
        stageId = if (classId.value != null) null else stageId.value,
        onlyWithoutPassword = onlyWithoutPassword.value,
    )
    // Success keeps the response; failure stores the exception message, or L.networkError when it
    // has none.
    repository.bulkPasswordSms(request)
        .onSuccess { result.value = it }
        .onFailure { errorMsg.value = it.message ?: L.networkError }
    // Cleared after either outcome.
    sending.value = false
}
