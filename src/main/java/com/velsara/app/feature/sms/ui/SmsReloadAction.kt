/*
 * Wraps a reload of one SMS item as a no-argument callback: each call launches smsReloadCoroutine
 * in the given scope and returns without waiting for it.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.sms.data.SmsItemDto
import com.velsara.app.feature.sms.data.SmsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SmsReloadAction(
    private val scope: CoroutineScope,
    private val repository: SmsRepository,
    private val dto: SmsItemDto,
    private val reloadKey: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        scope.launch { smsReloadCoroutine(repository, dto, reloadKey) }
    }
}
