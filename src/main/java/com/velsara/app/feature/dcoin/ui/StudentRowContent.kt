/*
 * Renders one student's Dcoin card as a balance header, deposit and attendance chips and a
 * lifetime line. The overflow menu is rebuilt on each composition from the student's numbers. Each
 * action's click handler is built from the student and dialogDelegate, so the chosen dialog flows
 * out through that shared state.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinStats
import com.velsara.app.feature.dcoin.data.DcoinStudent

/**
 * The per-student card body: name row with the Dcoin balance chip and an
 * overflow action menu, the wrapping mini stat chips and the lifetime line.
 */
@Composable
internal fun StudentRowContent(
    st: DcoinStudent,
    canAllocate: Boolean,
    dialogDelegate: MutableState<DcoinDialog?>,
    stats: DcoinStats,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the name the remaining width, so the chip and menu button stay at the
        // row's end.
        Text(st.fullName, fontWeight = FontWeight.Bold, color = dzNavy, modifier = Modifier.weight(1f))
        DzChip(
            "${DzNum.fmt(st.balance)} DC",
            Color(0xFFB45309),
            Color(0xFFFFFBEB),
        )
        // Per-student actions are collapsed into a single overflow menu.
        DzMoreActionsButton(
            st.fullName,
            buildList {
                // Replenish appears only when a deficit exists; a deficit of 0.0 or less hides it.
                if (st.depositDeficit > 0.0) {
                    // remember(st) keeps the same handler across recompositions and rebuilds it
                    // only when the student value changes.
                    add(
                        DzAction(
                            "Doldur",
                            Icons.Default.Savings,
                            onClick = remember(st) { ReplenishAction(st, dialogDelegate) },
                        ),
                    )
                }
                // Transfer is added unconditionally, so the menu is never empty.
                add(
                    DzAction(
                        "Geçir (P2P)",
                        Icons.Default.SwapHoriz,
                        onClick = remember(st) { TransferAction(st, dialogDelegate) },
                    ),
                )
                // Revoke needs both the caller's permission and a positive balance; for example, a
                // balance of 0.0 hides it even when canAllocate is true.
                if (canAllocate && st.balance > 0.0) {
                    add(
                        DzAction(
                            "Yzyna al",
                            Icons.Default.RemoveCircle,
                            destructive = true,
                            onClick = remember(st) { RevokeAction(st, dialogDelegate) },
                        ),
                    )
                }
            },
        )
    }
    DzFlowRow {
        MiniChip("Doldurulması", DzNum.fmt(st.depositBalance))
        MiniChip("Defisit", DzNum.fmt(st.depositDeficit))
        // A null day count shows hiç instead of a number; 3 shows as 3 gün.
        MiniChip("Apasyz", st.daysSinceAttendance?.let { "$it gün" } ?: "hiç")
        // Counts are shown raw as completed / assigned, for example 4 / 7.
        MiniChip("Tamamlanan", "${st.homeworkCompleted} / ${st.homeworkAssigned}")
    }
    // A null lastUpdated falls back to a dash.
    Text(
        "Jemi gazanan: ${DzNum.fmt(st.lifetimeEarned)} · ${st.lastUpdated ?: "—"}",
        fontSize = 11.sp,
        color = dzMuted,
    )
}

/** A small "label: value" chip of the student card. */
@Composable
private fun MiniChip(label: String, value: String) {
    // Each mini chip passes only dzMuted, unlike the balance chip's two explicit colours.
    DzChip("$label: $value", dzMuted)
}
