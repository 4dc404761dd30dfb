/*
 * Renders the site event at the given index as a clickable card; clicking stores that item in
 * editItem, and SiteEventCardContent draws the body.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.cms.data.SiteEventItem

@Composable
internal fun LazyItemScope.SiteEventItemContent(
    index: Int,
    items: List<SiteEventItem>,
    editItem: MutableState<SiteEventItem?>,
    deleteItem: MutableState<SiteEventItem?>
) {
    val item = items[index]
    // Keyed on item, so a new handler is made only when the item here changes.
    val onEdit = remember(item) { { editItem.value = item } }
    DzCard(onClick = onEdit) {
        SiteEventCardContent(item, editItem, deleteItem)
    }
}
