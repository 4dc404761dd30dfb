package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.feature.classes.data.ClassBulkPasswordSmsResponse
import com.velsara.app.feature.classes.data.ClassesRepository

/**
 * Sends the password SMS to the class and stores either the response or an error message.
 */
internal suspend fun sendClassPasswordSms(
    repository: ClassesRepository,
    classId: Int,
    onlyWithoutPassword: MutableState<Boolean>,
    result: MutableState<ClassBulkPasswordSmsResponse?>,
    errorMsg: MutableState<String?>,
    sending: MutableState<Boolean>
) {
    // onlyWithoutPassword is read once, when the request starts.
    repository.sendBulkPasswordSms(classId, onlyWithoutPassword.value)
        .onSuccess { result.value = it }
        .onFailure { errorMsg.value = it.message ?: L.networkError }
    // Runs after either outcome, ending the sending state.
    sending.value = false
}
