/*
 * A click handler that retries one SMS in the given scope. On success it bumps reloadKey so that
 * readers of it reload, and on failure it passes the error to DzMessenger.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.sms.data.SmsItemDto
import com.velsara.app.feature.sms.data.SmsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RetrySmsAction(
    private val scope: CoroutineScope,
    private val repository: SmsRepository,
    private val s: SmsItemDto,
    private val reloadKey: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Launching returns at once, so invoke can be called from non-suspending UI code, and the
        // outcome is reported later.
        scope.launch {
            repository.retry(s.id).onSuccess {
                DzMessenger.show("Täzeden nobata goýuldy")
                reloadKey.value++
            }.onFailure {
                DzMessenger.error(it)
            }
        }
    }
}
