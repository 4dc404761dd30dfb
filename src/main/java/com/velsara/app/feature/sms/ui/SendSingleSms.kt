/*
 * Sends one SMS built from the form fields. On success it hides the send form and bumps reloadKey,
 * and failures go to DzMessenger.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.sms.data.SendSingleSmsRequest
import com.velsara.app.feature.sms.data.SmsRepository

internal suspend fun sendSingle(
    repository: SmsRepository,
    sPhone: MutableState<String>,
    sName: MutableState<String>,
    sMsg: MutableState<String>,
    sCatM: MutableState<String>,
    showSend: MutableState<Boolean>,
    reloadKey: MutableState<Int>,
    sending: MutableState<Boolean>,
) {
    // Phone, name and message are trimmed, e.g. "  hi " becomes "hi", while the category is sent
    // unchanged.
    val req = SendSingleSmsRequest(
        phone = sPhone.value.trim(),
        recipientName = sName.value.trim(),
        message = sMsg.value.trim(),
        category = sCatM.value
    )

    repository.sendSingle(req).onSuccess {
        DzMessenger.show("SMS nobata goşuldy")
        showSend.value = false
        reloadKey.value++
    }.onFailure {
        DzMessenger.error(it)
    }
    // Reset after either branch, whatever the outcome.
    sending.value = false
}
