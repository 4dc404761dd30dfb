package com.velsara.app.feature.students.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.students.data.WaitingListItem

/**
 * Actions only store the chosen entry in its target state; observers of that state act on it.
 */
internal fun LazyListScope.waitingListItems(
    items: List<WaitingListItem>,
    onNavigate: (Int) -> Unit,
    canManage: Boolean,
    transferTarget: MutableState<WaitingListItem?>,
    editTarget: MutableState<WaitingListItem?>,
    deleteTarget: MutableState<WaitingListItem?>,
) {
    items(items) { item ->
        val sid = item.studentId
        // Remembering the click lambda per callback and id keeps one instance across
        // recompositions.
        DzCard(
            // Only entries linked to a student are clickable.
            onClick = sid?.let { id -> remember(onNavigate, id) { { onNavigate(id) } } },
            content = {
                WaitingListItemContent(
                    item = item,
                    canManage = canManage,
                    transferTarget = transferTarget,
                    editTarget = editTarget,
                    deleteTarget = deleteTarget,
                )
            },
        )
    }
}
