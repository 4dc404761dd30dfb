/*
 * Flips one stop-list item's active flag through the repository in a coroutine and reloads the
 * list on success.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StopListItem
import com.velsara.app.feature.students.data.StopListRequest
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleStopListActive(
    private val scope: CoroutineScope,
    private val repository: StudentsRepository,
    private val item: StopListItem,
    private val reloadKey: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once, and the update runs in the given scope.
        scope.launch {
            // Only isActive changes: an active item is sent with isActive false, and its studentId
            // and reason are kept.
            val result: Result<Unit> =
                repository.updateStopList(
                    item.id,
                    StopListRequest(
                        studentId = item.studentId, reason = item.reason, isActive = !item.isActive,
                    ),
                )
            result.onSuccess {
                // Bumping the key makes the list reload.
                reloadKey.value = reloadKey.value + 1
            }
            // On failure the key stays unchanged, so nothing reloads.
            result.onFailure { throwable -> DzMessenger.error(throwable) }
        }
    }
}
