/*
 * Renders waiting-list entries as cards in a lazy list. waitingListItems emits one DzCard per
 * entry and fills it with WaitingListItemContent. The content shows the name, contact details,
 * waiting days, status chips, schedule, note and creation time. When management is allowed, its
 * buttons only write the entry into one of three MutableState holders owned by the caller, which
 * hands the chosen entry back without callbacks.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.students.data.WaitingListItem

/** Card body for one waiting-list entry; the action row is shown only when [canManage] is set. */
@Composable
internal fun ColumnScope.WaitingListItemContent(
    item: WaitingListItem,
    canManage: Boolean,
    transferTarget: MutableState<WaitingListItem?>,
    editTarget: MutableState<WaitingListItem?>,
    deleteTarget: MutableState<WaitingListItem?>
) {
    // The weight(1f) column takes whatever width the day chip leaves, so long names wrap instead
    // of pushing the chip off the card.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // Teal marks an entry linked to a student record and navy an unlinked one; a null name
            // renders as empty text.
            Text(
                item.fullName.orEmpty(),
                fontWeight = FontWeight.Bold,
                color = if (item.studentId != null) DzTeal else DzNavy
            )
            // A blank phone and a null age are dropped before joining, so the separator appears
            // only between values that are present; an age of 7.9 shows as 7 because toInt
            // truncates.
            Text(
                listOfNotNull(
                    item.phone?.takeIf { it.isNotBlank() },
                    item.age?.let { "${it.toInt()} ýaş" }
                ).joinToString(" · "),
                fontSize = 12.sp, color = DzMuted
            )
        }
        val days = item.waitingDays
        // The chip turns red only above 30: 30 days stays orange and 31 is red.
        DzChip("$days gün", color = if (days > 30) DzRed else DzOrange)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = 4.dp)
    ) {
        // Both chips can appear together; when neither applies, the row stays empty but still adds
        // its top padding.
        if (item.stopListed) DzChip("Stop list", color = DzRed, bg = Color(0xFFFEF2F2))
        if (item.studentId == null) DzChip("Kartoçkasy ýok")
    }
    // Null parts and a "—" from daysLabel are skipped; if every part is missing, the blank result
    // falls back to a single "—" instead of an empty line.
    Text(
        listOfNotNull(
            item.subjectName,
            item.shiftName,
            daysLabel(item.weekDays).takeIf { it != "—" },
            item.branchName
        ).joinToString(" · ").ifBlank { "—" },
        color = DzNavy, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp)
    )
    item.note?.takeIf { it.isNotBlank() }?.let {
        Text(it, fontSize = 12.sp, color = DzMuted)
    }
    // createdAt is printed as stored, and a null value leaves only the label.
    Text("Goşuldy: ${item.createdAt.orEmpty()}", fontSize = 11.sp, color = DzMuted)

    // Without permission, the whole action row is left out, not just disabled.
    if (canManage) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 4.dp)
        ) {
            // Each action only stores the entry in its target state, and a repeated tap writes the
            // same value again.
            DzButton(
                text = "Topara geçir",
                onClick = { transferTarget.value = item },
                modifier = Modifier.weight(1f),
                compact = true
            )
            IconButton(onClick = { editTarget.value = item }) {
                Icon(Icons.Filled.Edit, null, tint = DzNavy)
            }
            IconButton(onClick = { deleteTarget.value = item }) {
                Icon(Icons.Filled.Delete, null, tint = DzRed)
            }
        }
    }
}

/**
 * No key is passed to items, so list items are identified by their position.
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
        // remember keyed on onNavigate and the id keeps the same click lambda across
        // recompositions until either changes; a null studentId gives a null onClick.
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
