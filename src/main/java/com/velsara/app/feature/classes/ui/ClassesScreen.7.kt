package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzIntInput
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.feature.classes.data.ClassItem
import com.velsara.app.feature.classes.data.ClassesRepository
import kotlinx.coroutines.CoroutineScope

@Composable
private fun ColumnScope.classOrderSheetContent(
    items: List<ClassItem>,
    total: Int,
    index: Int,
    inputState: MutableState<String>,
    busyState: MutableState<Boolean>,
    repository: ClassesRepository,
    scope: CoroutineScope,
    onMoved: () -> Unit,
    reorderable: Boolean,
) {
    val typeLabel = "\u2116 (0 — tertipsiz)"
    // Input is capped at five characters before it reaches the state.
    val onInputChange: (String) -> Unit = { classOrderSheetSetInput(inputState, it.take(5)) }
    DzIntInput(
        label = typeLabel,
        value = classOrderSheetInput(inputState),
        onValueChange = onInputChange,
    )
    // Manual moves need a resolved position (index -1 means the class is not in the loaded list)
    // and at least one neighbour. Otherwise only the number input is shown.
    if (reorderable && index >= 0 && items.size > 1) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Moves the class one position up (-1) or down (+1) in the loaded list
            DzButton("Ýokary", { classOrderSheetMove(items, index, repository, scope, busyState, onMoved, -1) }, modifier = Modifier.weight(1f), enabled = !classOrderSheetBusy(busyState) && index > 0, leadingIcon = Icons.Default.ArrowUpward, compact = true)
            // Both buttons stay disabled while a move is in flight. This one is also disabled on
            // the last row, and the up button on the first, so a move never steps past either end.
            DzButton("Aşak", { classOrderSheetMove(items, index, repository, scope, busyState, onMoved, 1) }, modifier = Modifier.weight(1f), enabled = !classOrderSheetBusy(busyState) && index < items.lastIndex, leadingIcon = Icons.Default.ArrowDownward, compact = true)
        }
        // The total can exceed the loaded count, so this note states that only the loaded classes
        // are renumbered.
        Text("Ýokary / Aşak ýüklenen ${items.size} synpy (jemi ${total}) sanawdaky tertibi boýunça täzeden belgileýär.", color = DzMuted, fontSize = 11.sp)
    }
}
@Composable
private fun ClassCard(item: ClassItem, canEdit: Boolean, canDelete: Boolean, onView: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit, onReorder: (() -> Unit)? = null) {
    val statusCode = item.statusCode
    // Any status other than "active" or "upcoming", including null, falls through to grey.
    val statusColor = if (statusCode == "active") {
        Color(0xFF10B981)
    } else {
        if (statusCode == "upcoming") {
            Color(0xFFF59E0B)
        } else {
            Color(0xFF9CA3AF)
        }
    }
    val actions = buildList {
        add(
            DzAction(
                "Giňişleýin görmek",
                Icons.Default.Visibility,
                onClick = onView,
            ),
        )
        // Either the per-item flag or the screen-wide permission is enough to show the action.
        // Delete below follows the same rule.
        if (item.canEdit || canEdit) {
            add(
                DzAction(
                    "Üýtgetmek",
                    Icons.Default.Edit,
                    onClick = onEdit,
                ),
            )
        }
        // The reorder action appears only when a callback is passed. It defaults to null.
        if (onReorder != null) {
            add(
                DzAction(
                    "Tertibini üýtgetmek",
                    Icons.Default.SwapVert,
                    onClick = onReorder,
                ),
            )
        }
        if (item.canDelete || canDelete) {
            add(
                DzAction(
                    "Pozmak",
                    Icons.Default.Delete,
                    destructive = true,
                    onClick = onDelete,
                ),
            )
        }
    }
    // Tapping the card runs the same handler as the first "view" action.
    DzCard(
        onClick = onView,
    ) {
        classCardContent(item, statusColor, actions)
    }
}
