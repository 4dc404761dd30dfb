/*
 * Sends the new active flag for one parent to the repository, then reflects the result in the
 * shared parents list and the toggling id.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.AdminParentItemDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

/** Toggles a parent's active flag, updates the matching list entry on success and clears the toggling id. */
internal class ToggleParentActiveCoroutine(
    private val repository: ParentPortalRepository,
    private val parent: AdminParentItemDto,
    private val active: Boolean,
    private val parents: SnapshotStateList<AdminParentItemDto>,
    private val togglingParentId: MutableState<Int?>,
) {
    suspend operator fun invoke() {
        repository.toggleParentActive(parent.id, active)
            .onSuccess { updated ->
                val idx = parents.indexOfFirst { it.id == parent.id }
                if (idx >= 0) parents[idx] = parents[idx].copy(isActive = updated.isActive)
                DzMessenger.show(L.parentAccountUpdated)
            }.onFailure { DzMessenger.error(it) }
        // Runs after both the success and failure branches, so the toggling marker clears either
        // way.
        togglingParentId.value = null
    }
}
