/*
 * Draws one blog entry from a lazy list as a clickable card. Both the card click and the inner
 * edit callback pass that entry to onEdit.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.cms.data.BlogItem

@Composable
internal fun LazyItemScope.BlogScreenItemContent(items: List<BlogItem>, i: Int,
    onEdit: (BlogItem) -> Unit,
    deleteState: MutableState<BlogItem?>) {
    val item = items[i]
    // Keyed on onEdit and item, this keeps the same click lambda across recompositions until
    // either of them changes.
    val onClick = remember(onEdit, item) { { onEdit(item) } }
    DzCard(onClick = onClick) { BlogScreenCardContent(item, { onEdit(item) }, deleteState) }
}
