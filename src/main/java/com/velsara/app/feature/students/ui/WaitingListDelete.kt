/*
 * Deletes a waiting-list entry by its id, and on success increments reloadKey, for example from 3
 * to 4; on failure the error is shown instead.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StudentsRepository
import com.velsara.app.feature.students.data.WaitingListItem

internal suspend fun waitingListDelete(repository: StudentsRepository, entry: WaitingListItem, reloadKey: MutableState<Int>) {
    repository.deleteWaitingEntry(entry.id)
        .onSuccess { reloadKey.value = reloadKey.value + 1 }
        .onFailure { DzMessenger.error(it) }
}
