/*
 * Lays out one teacher card inside a column: a header row with the name, a job and email line, a
 * DC balance chip and, when allocation is allowed, a menu whose single action opens the allocate
 * dialog, then a line with the total awarded and the last update.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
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
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinTeacher

@Composable
internal fun ColumnScope.TeacherCardContent(
    teacher: DcoinTeacher,
    canAllocate: Boolean,
    dialog: MutableState<DcoinDialog?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the name column the width left over, which keeps the chip and menu at the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(teacher.fullName, color = dzNavy, fontWeight = FontWeight.Bold)
            // A null job or email is dropped before joining, so no stray separator appears; if
            // both are null, the line is empty.
            Text(
                listOfNotNull(teacher.job, teacher.email).joinToString(" · "),
                color = dzMuted,
                fontSize = 12.sp,
            )
        }
        DzChip(DzNum.fmt(teacher.balance) + " DC", Color(0xFFB45309), Color(0xFFFFFBEB))
        if (canAllocate) {
            // Keying remember on the teacher keeps the same handler across recompositions until
            // the teacher changes, and the handler is given the shared dialog state.
            DzMoreActionsButton(
                title = teacher.fullName,
                actions = listOf(
                    DzAction(
                        label = "Dcoin ber",
                        icon = Icons.Default.Add,
                        onClick = remember(teacher) { AllocateDialogAction(teacher, dialog) },
                    ),
                ),
            )
        }
    }
    // A null lastUpdated shows as a dash.
    Text(
        "Jemi beren: ${DzNum.fmt(teacher.totalAwarded)} DC · ${teacher.lastUpdated ?: "—"}",
        color = dzMuted,
        fontSize = 12.sp,
    )
}
