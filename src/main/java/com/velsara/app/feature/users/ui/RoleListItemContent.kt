package com.velsara.app.feature.users.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.users.data.RoleItem

/**
 * Role card for one row of the roles list. Tapping the card makes its role the permission target.
 */
internal class RoleListItemContent(
    private val items: List<RoleItem>,
    private val permTargetState: MutableState<RoleItem?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        // Keyed on item, so the click lambda is reused across recompositions and rebuilt only when
        // this row's role changes.
        val onClick: () -> Unit = remember(item) { { permTargetState.value = item } }
        DzCard(
            onClick = onClick,
        ) {
            RoleCardContent(item)
        }
    }
}
