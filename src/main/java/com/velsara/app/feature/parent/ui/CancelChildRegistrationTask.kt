/*
 * Cancels one child's registration for one event through the repository, shows the outcome through
 * DzMessenger, and on success increments reloadKey so anything keyed on it reloads. busyKey is
 * reset to null once the result has been handled. run suspends, so the caller must start it from a
 * coroutine.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.ParentChildRefDto
import com.velsara.app.feature.parent.data.ParentEventItemDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

internal class CancelChildRegistrationTask(
    private val repository: ParentPortalRepository,
    private val ev: ParentEventItemDto,
    private val child: ParentChildRefDto,
    private val reloadKey: MutableState<Int>,
    private val busyKey: MutableState<Pair<Int, Int>?>,
) {
    suspend fun run() {
        repository.cancelChildEventRegistration(ev.id, child.id)
            .onSuccess {
                // A null or blank server message falls back to L.success.
                DzMessenger.show(it.message?.ifBlank { L.success } ?: L.success)
                reloadKey.value++
            }
            .onFailure { DzMessenger.error(it) }

        busyKey.value = null
    }
}
