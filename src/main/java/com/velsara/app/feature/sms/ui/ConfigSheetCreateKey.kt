/*
 * Requests a new device key and, on success, stores it and marks the loaded config as unpaired.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.sms.data.SmsDeviceConfigDto
import com.velsara.app.feature.sms.data.SmsRepository

internal suspend fun createKey(
    repository: SmsRepository,
    newKey: MutableState<String?>,
    cfg: MutableState<SmsDeviceConfigDto?>,
    creatingKey: MutableState<Boolean>,
) {
    repository.createDeviceKey().onSuccess {
        newKey.value = it
        // If no config is loaded this stays null, because the safe call skips copy.
        cfg.value = cfg.value?.copy(paired = false)
    }.onFailure {
        DzMessenger.error(it)
    }
    // This runs after both branches, so the flag is cleared whichever way the result went.
    creatingKey.value = false
}
