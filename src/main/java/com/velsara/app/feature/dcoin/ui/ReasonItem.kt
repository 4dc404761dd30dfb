/*
 * Draws one reason row of a lazy list: it selects the reason by index and wraps a ReasonCard in a
 * DzCard. The class holds everything the card needs: the allocation flag, a coroutine scope, the
 * repository, and the MutableState holders for the open dialog and the reload counter. It passes
 * these to each row as they are, so all rows built from one instance share the same state objects.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository
import kotlinx.coroutines.CoroutineScope

private class ReasonItem(
    private val items: List<DcoinReason>,
    private val canAllocate: Boolean,
    private val coroutineScope: CoroutineScope,
    private val repository: DcoinRepository,
    private val dialog: MutableState<DcoinReason?>,
    private val reloadKey: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws.
        val reason = items[index]
        DzCard {
            ReasonCard(
                reason = reason,
                canAllocate = canAllocate,
                coroutineScope = coroutineScope,
                repository = repository,
                dialog = dialog,
                reloadKey = reloadKey
            )
        }
    }
}
