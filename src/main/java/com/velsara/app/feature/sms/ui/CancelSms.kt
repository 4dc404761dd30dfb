/*
 * Asks the repository to cancel one SMS by id and reports the outcome through DzMessenger.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.sms.data.SmsItemDto
import com.velsara.app.feature.sms.data.SmsRepository

internal suspend fun cancel(
    repository: SmsRepository,
    s: SmsItemDto,
    reloadKey: MutableState<Int>
) {
    repository.cancel(s.id).onSuccess {
        DzMessenger.show("Ýatyryldy")
        // Only on success does the counter change, letting anything that reads reloadKey react and
        // reload.
        reloadKey.value++
    }.onFailure {
        DzMessenger.error(it)
    }
}
