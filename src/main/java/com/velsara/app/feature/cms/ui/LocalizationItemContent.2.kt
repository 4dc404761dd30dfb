package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.cms.data.LocalizationItem

/**
 * Shows one localization entry as a clickable [DzCard]; clicking it opens the entry for editing.
 */
@Composable
internal fun LazyItemScope.LocalizationItemContent(
    index: Int,
    items: List<LocalizationItem>,
    editState: MutableState<LocalizationItem?>,
    deleteState: MutableState<LocalizationItem?>,
) {
    // The index must be within items, or this throws.
    val item = items[index]
    // remember(item) keeps the same click action until the item changes.
    DzCard(onClick = remember(item) { LocalizationEditAction(item, editState) }) { LocalizationCardContent(item, editState, deleteState) }
}
