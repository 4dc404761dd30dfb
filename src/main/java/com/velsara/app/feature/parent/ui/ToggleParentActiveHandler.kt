/*
 * Turns a plain Boolean callback for one bound parent into a toggle request, handing the shared
 * list and id to ToggleParentActiveCoroutine.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.velsara.app.feature.parent.data.AdminParentItemDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Marks the parent as being toggled and launches the toggle request. */
internal class ToggleParentActiveHandler(
    private val parent: AdminParentItemDto,
    private val scope: CoroutineScope,
    private val togglingParentId: MutableState<Int?>,
    private val repository: ParentPortalRepository,
    private val parents: SnapshotStateList<AdminParentItemDto>,
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        // Set synchronously before the launch, so the id is already marked when this returns. The
        // coroutine resets it to null when the request completes.
        togglingParentId.value = parent.id
        // Each call launches a new coroutine in the given scope.
        scope.launch {
            ToggleParentActiveCoroutine(repository, parent, active, parents, togglingParentId).invoke()
        }
    }
}
