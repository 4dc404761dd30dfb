/*
 * Draws one lazy-list row by taking the event at the given index and handing ParentEventCard its
 * callbacks, which are built over MutableState holders shared by every row. Writes to busyKey,
 * previewImageUrl, reloadKey or cancelTarget from one card are therefore seen by all rows.
 * Registering runs at once through RegisterChildHandler. Unregistering only records a cancel
 * target for other code to act on.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.feature.parent.data.ParentChildRefDto
import com.velsara.app.feature.parent.data.ParentEventItemDto
import com.velsara.app.feature.parent.data.ParentPortalRepository
import kotlinx.coroutines.CoroutineScope

internal class ParentEventItemContent(
    private val items: List<ParentEventItemDto>,
    private val children: List<ParentChildRefDto>,
    private val isTk: Boolean,
    private val scope: CoroutineScope,
    private val repository: ParentPortalRepository,
    private val busyKey: MutableState<Pair<Int, Int>?>,
    private val previewImageUrl: MutableState<String?>,
    private val reloadKey: MutableState<Int>,
    private val cancelTarget: MutableState<Pair<ParentEventItemDto, ParentChildRefDto>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val ev = items[index]
        // busyKey holds (eventId, childId), and only a matching event id yields a pending child.
        // For example, busyKey (7, 3) gives 3 on event 7 and null on any other row.
        val busyChildId = busyKey.value?.let { (eid, cid) ->
            if (eid == ev.id) cid else null
        }
        val setPreview = remember {
            PreviewImageUrlSetter(previewImageUrl)
        }
        // Rebuilt only when ev, scope or repository change; the state holders are passed as
        // references, so they need no keys.
        val onRegister = remember(ev, scope, repository) {
            RegisterChildHandler(
                ev = ev,
                scope = scope,
                busyKey = busyKey,
                repository = repository,
                reloadKey = reloadKey,
            )
        }
        val onCancelIntent = remember(ev) {
            CancelTargetSetter(ev = ev, cancelTarget = cancelTarget)
        }
        ParentEventCard(
            dto = ev,
            children = children,
            isTurkmen = isTk,
            pendingChildId = busyChildId,
            onImageClick = setPreview,
            onAskRegister = onRegister,
            onAskUnregister = onCancelIntent,
        )
    }
}
