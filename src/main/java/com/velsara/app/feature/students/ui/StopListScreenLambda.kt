/*
 * Renders one stop-list entry as rows inside a caller's column: a name and contact line with a
 * status chip, optional parent and reason lines, a creation line, and an action row when canManage
 * is true. The class holds the entry, the permission flag and shared mutable states, and invoke
 * reads them during composition. The action row does no work itself. It builds click handlers from
 * ToggleStopListActive, SetStopListEditTarget and SetStopListDeleteTarget and hands them the
 * scope, repository and states it was given.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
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

import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.students.data.StopListItem
import com.velsara.app.feature.students.data.StudentsRepository

import kotlinx.coroutines.CoroutineScope

internal class StopListScreenLambda(
    private val r: StopListItem,
    private val canManage: Boolean,
    private val scope: CoroutineScope,
    private val repository: StudentsRepository,
    private val reloadKeyState: MutableState<Int>,
    private val editTargetState: MutableState<StopListItem?>,
    private val deleteTargetState: MutableState<StopListItem?>,
) {

    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        androidx.compose.foundation.layout.Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text column take the row width left over after the chip.
            androidx.compose.foundation.layout.Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = r.studentName ?: "",
                    fontWeight = FontWeight.Bold,
                    color = if (r.isActive) DzRed else DzMuted,
                )
                // Null and blank values are dropped before joining, so no stray separators appear.
                // For example, a birth date plus phone2 gives "date · phone2", and no values give
                // an empty line.
                Text(
                    text = listOfNotNull(
                        r.birthDate?.takeUnless { it.isBlank() },
                        r.mobilePhone?.takeUnless { it.isBlank() },
                        r.phone2?.takeUnless { it.isBlank() },
                    ).joinToString(" · "),
                    fontSize = 12.sp, color = DzMuted,
                )
            }
            if (r.isActive) DzChip(
                "Işjeň",
                DzRed,
                Color(0xFFFEF2F2)
            ) else DzChip("Aýryldy")
        }
        // Skipped entirely when parentName is null or blank, so no bare label is drawn.
        r.parentName?.takeUnless { it.isBlank() }?.let {
            Text(
                "Hossary: $it",
                fontSize = 12.sp,
                color = DzNavy
            )
        }
        r.reason?.takeUnless { it.isBlank() }?.let {
            Text(
                it,
                fontSize = 13.sp,
                color = DzNavy,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
        // createdAt is kept whenever it is non-null, even if blank; only createdBy is filtered for
        // blankness.
        Text(
            listOfNotNull(r.createdAt, r.createdBy?.takeUnless { it.isBlank() })
                .joinToString(" · "),
            fontSize = 11.sp, color = DzMuted,
        )
        if (canManage) {
            androidx.compose.foundation.layout.Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The label follows isActive, so one toggle handler serves both directions.
                val label = if (r.isActive) "Stop listden aýyr" else "Gaýtadan işjeňleşdir"
                Text(
                    text = label,
                    color = DzTeal,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .weight(1f)
                        .clickable(
                            onClick = remember(
                                scope,
                                repository,
                                r
                            ) { ToggleStopListActive(scope, repository, r, reloadKeyState) }
                        )
                )
                IconButton(
                    onClick = remember(r) { SetStopListEditTarget(r, editTargetState) },
                    content = stopListEditIcon
                )
                IconButton(
                    onClick = remember(r) { SetStopListDeleteTarget(r, deleteTargetState) },
                    content = stopListDeleteIcon
                )
            }
        }
    }
}
