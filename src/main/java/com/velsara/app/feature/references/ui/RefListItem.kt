/*
 * Renders one lazy-list entry. It takes the item at index and passes it, with the caller's
 * callbacks and shared deleteTarget, to RefItemBody inside a DzCard.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzCard

@Composable
internal fun <T : Any> LazyItemScope.RefListItem(
    items: List<T>,
    index: Int,
    itemTitle: (T) -> String,
    card: @Composable ColumnScope.(T) -> Unit,
    onEdit: (T) -> Unit,
    extraActions: (T) -> Collection<DzAction>,
    deleteTarget: MutableState<T?>
) {
    // index must lie within items, or this lookup throws.
    val item = items[index]
    DzCard {
        RefItemBody(itemTitle, item, card, onEdit, extraActions, deleteTarget)
    }
}
