/*
 * Callback bound to one event that registers a child. It marks the (event, child) pair busy,
 * launches the repository call in the given scope, and reports success or failure through
 * DzMessenger. On success it increments reloadKey, and it resets busyKey once the result is
 * handled.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.ParentChildRefDto
import com.velsara.app.feature.parent.data.ParentEventItemDto
import com.velsara.app.feature.parent.data.ParentPortalRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RegisterChildHandler(
    private val ev: ParentEventItemDto,
    private val scope: CoroutineScope,
    private val busyKey: MutableState<Pair<Int, Int>?>,
    private val repository: ParentPortalRepository,
    private val reloadKey: MutableState<Int>,
) : (ParentChildRefDto) -> Unit {
    override fun invoke(child: ParentChildRefDto) {
        // Set before launch so the card shows the pending state at once; only one pair is held, so
        // a newer request overwrites it.
        busyKey.value = ev.id to child.id
        scope.launch {
            repository.registerChildForEvent(ev.id, child.id)
                .onSuccess {
                    DzMessenger.show(it.message?.ifBlank { L.success } ?: L.success)
                    reloadKey.value++
                }
                .onFailure { DzMessenger.error(it) }

            busyKey.value = null
        }
    }
}
