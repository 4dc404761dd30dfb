/*
 * Renders the body of one D-coin reason card. It shows a title row with an optional second title
 * and a signed amount chip, then a footer with the sort order and active status. When allocation
 * is allowed, a menu offers edit and toggle actions. Edit writes to the shared dialog state.
 * Toggle calls the repository inside the given coroutine scope and, on success, increments the
 * caller-supplied reloadKey.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ToggleOff
import androidx.compose.material.icons.filled.ToggleOn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.ReasonCardContent(
    reason: DcoinReason,
    canAllocate: Boolean,
    scope: CoroutineScope,
    repository: DcoinRepository,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(reason.title, fontWeight = FontWeight.Bold, color = DzNavy)
            // The second title is drawn only when it is non-null and not blank, so an empty string
            // adds no extra line.
            reason.titleRu?.takeIf { it.isNotBlank() }?.let { Text(it, color = DzMuted, fontSize = 12.sp) }
        }
        // Only the exact actionType "revoke" gets a minus sign and DzRed. Any other value,
        // including an unknown one, gets a plus sign and the fixed colour below.
        DzChip(
            "${if (reason.actionType == "revoke") "-" else "+"}${DzNum.fmt(reason.defaultAmount)} DC",
            if (reason.actionType ==
                "revoke"
            ) {
                DzRed
            } else {
                Color(0xFF16A34A)
            },
        )
        // Without allocation rights the card is read-only, with no menu at all.
        if (canAllocate) {
            DzMoreActionsButton(
                reason.title,
                listOf(
                    DzAction(L.edit, Icons.Default.Edit) { dialog.value = DcoinDialog.Reason(reason) },
                    DzAction(if (reason.isActive) "Ýap" else "Aç", if (reason.isActive) Icons.Default.ToggleOff else Icons.Default.ToggleOn) {
                        scope.launch {
                            // On failure the error goes to DzMessenger and reloadKey stays
                            // unchanged, so nothing is reloaded and the card keeps its previous
                            // values.
                            repository.toggleReason(reason.id).onSuccess { reloadKey.value++ }.onFailure { DzMessenger.error(it) }
                        }
                    },
                ),
            )
        }
    }
    Text(
        "Tertip: ${reason.sortOrder} · ${if (reason.isActive) "Işjeň" else "Ýapyk"}",
        color = DzMuted,
        fontSize = 11.sp,
    )
}
