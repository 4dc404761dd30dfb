/*
 * Draws one localization entry from a lazy list as a card. The card shows the key, an optional
 * category chip, an edit/delete menu, and the TK and RU values. Edit and delete work only by
 * writing the item into the shared editState or deleteState. Clicking the card sets editState,
 * just as the menu's edit action does.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.feature.cms.data.LocalizationItem

@Composable
internal fun ColumnScope.LocalizationCardContent(item: LocalizationItem,
    editState: MutableState<LocalizationItem?>,
    deleteState: MutableState<LocalizationItem?>) {
    // weight(1f) lets the key fill the spare row width, which pushes the chip and the menu to the
    // end.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) { Text(text = item.key, modifier = Modifier.weight(1.0f), color = DzNavy, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        // A null, empty or whitespace-only category such as " " becomes null, so no chip is drawn.
        val category = item.category?.takeIf { !it.isBlank() }
        if (category != null) { DzChip(category) }
        // Both actions are remembered per item, so the menu gets the same lambdas until the item
        // changes.
        val onEdit = remember(item) { { editState.value = item } }
        val onDelete = remember(item) { { deleteState.value = item } }
        DzMoreActionsButton(item.key, listOf(DzAction(L.edit, Icons.Default.Edit, onClick = onEdit), DzAction(L.delete, Icons.Default.Delete, true, onClick = onDelete)))
    }
    // A missing value is shown as an em dash. The colour check on the next line uses the same
    // blank test, so a blank TK appears as "TK: —" in DzRed.
    val em = item.valueTk?.takeIf { !it.isBlank() } ?: "—"
    Text(text = "TK: $em", color = if (!item.valueTk.isNullOrBlank()) DzNavy else DzRed, fontSize = 12.sp)
    // Same rule for the RU value.
    val em2 = item.valueRu?.takeIf { !it.isBlank() } ?: "—"
    Text(text = "RU: $em2", color = if (!item.valueRu.isNullOrBlank()) DzNavy else DzRed, fontSize = 12.sp)
}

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
    // index must be within items, or the lookup throws.
    val item = items[index]
    // The remembered LocalizationEditAction sets editState to this item, the same effect as the
    // menu's edit entry.
    DzCard(onClick = remember(item) { LocalizationEditAction(item, editState) }) { LocalizationCardContent(item, editState, deleteState) }
}
