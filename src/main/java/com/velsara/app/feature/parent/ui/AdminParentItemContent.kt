/*
 * Renders one row of the parents list as a card and turns the card's callbacks into screen state
 * changes. Toggling an account launches a coroutine that marks the row as busy in
 * togglingParentId, calls the repository, updates the matching entry in parents on success and
 * shows a message either way. Reset, link and unlink only store the parent (and, for unlink, the
 * student id) in the dialog target states for the screen to act on.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.UriHandler

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.AdminParentItemDto
import com.velsara.app.feature.parent.data.ToggleParentActiveResponseDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Row content of the parents list: one card wired to the screen's state and dialog targets. */
@Composable
internal fun LazyItemScope.AdminParentItemContent(
    items: List<AdminParentItemDto>,
    index: Int,
    canManage: Boolean,
    uriHandler: UriHandler,
    coroutineScope: CoroutineScope,
    repository: ParentPortalRepository,
    togglingParentId: MutableState<Int?>,
    parents: SnapshotStateList<AdminParentItemDto>,
    resetTarget: MutableState<AdminParentItemDto?>,
    linkTarget: MutableState<AdminParentItemDto?>,
    unlinkTarget: MutableState<Pair<AdminParentItemDto, Int>?>
) {
    // index must lie within items; the update below looks up the parent in parents by id rather
    // than by this index.
    val parent: AdminParentItemDto = items.get(index)
    // Only the card whose id equals togglingParentId shows the saving state; for example, while
    // parent 7 is toggling, every other card gets false.
    AdminParentCard(parent = parent, canManage = canManage, canTogglePasswordSaving = (togglingParentId.value == parent.id), onOpenLineLink = { id: String -> uriHandler.openParentLineLink(id) }, onTogglePassword = { enabled: Boolean ->
        coroutineScope.launch {
            // Set before the request so the card shows it is saving while the call runs.
            togglingParentId.value = parent.id
            val result = repository.toggleParentActive(parent.id, enabled)
            result.onSuccess { dto: ToggleParentActiveResponseDto ->
                for (i in 0 until parents.size) {
                    if (parents.get(i).id == parent.id) {
                        // Replacing the element with a copy lets the SnapshotStateList notice the
                        // change; the state is taken from the server response.
                        parents.set(i, parents.get(i).copy(isActive = dto.isActive))
                        break
                    }
                }
                // The message follows the requested flag rather than the isActive value the server
                // returned.
                val message: String = if (enabled) L.parentAccountEnabled else L.parentAccountDisabled
                DzMessenger.show(message)
            }
            result.onFailure { error: Throwable ->
                DzMessenger.show(error.message ?: L.parentAccountToggleFailed)
            }
            // Cleared after either outcome, so the card leaves the saving state whether the call
            // succeeded or failed.
            togglingParentId.value = null
        }
        Unit
    }, onResetPassword = { resetTarget.value = parent }, onLinkChild = { linkTarget.value = parent }, onUnlinkChild = { studentId: Int -> unlinkTarget.value = (parent to studentId) })
}
