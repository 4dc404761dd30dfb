package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.reports.data.StagePerformanceTeacherDto

@Composable
private fun PaidRow(
    paid: Boolean,
    paidDate: String?,
    paidNote: String?,
    secondary: Boolean,
    onClick: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            if (paid) {
                DzChip(
                    "\u2713 Tölendi",
                    Color(0xFF047857),
                    Color(0xFFECFDF5)
                )
                // The date line appears only for a paid entry with a non-blank date, so a note
                // without a date is never displayed.
                if (!paidDate.isNullOrBlank()) {
                    // A blank or null note adds nothing; a note "x" becomes " (x)" after the
                    // formatted date.
                    val noteS = paidNote?.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()
                    Text(
                        DzDates.toDmyTime(paidDate) + noteS,
                        fontSize = 11.sp,
                        color = dzMuted
                    )
                }
            } else {
                DzChip("\u23F3 Garaşylýar")
            }
        }
        // The same button toggles both ways: paid entries get the danger style, unpaid ones the
        // primary style.
        DzButton(
            if (paid) "Belligi aýyr" else "Tölendi",
            onClick = onClick,
            secondary = secondary,
            danger = paid,
            primary = !paid
        )
    }
}

@Composable
private fun StageBonusCard(dto: StagePerformanceTeacherDto) {
    // Each card starts collapsed and keeps its expanded flag across recompositions while it stays
    // in composition.
    val expanded = remember { mutableStateOf(false) }
    val accent = Color(0xFF16A34A)

    DzCard {
        stageBonusCardLambda3(dto, accent, expanded, this)
    }
}

// Getter and setter of the card's expanded state.
private fun stageBonusCardLambda1(state1: androidx.compose.runtime.MutableState<Boolean>) = state1.value

private fun stageBonusCardLambda2(state1: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state1.value = value
}
