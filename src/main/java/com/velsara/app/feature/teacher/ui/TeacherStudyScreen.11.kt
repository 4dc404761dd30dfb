/*
 * Renders the body of a teacher's homework task card inside the caller's column. It shows kind and
 * reward pills, title, text and files, a hand-in progress bar, dates and a toggle button over an
 * expandable per-student list. The caller owns the expanded flag, so flipping it here recomposes
 * the list in or out. Per-student accept and return actions go through acceptHomeworkStudent and
 * returnHomeworkStudent with a busy key. While that key is in store.busy, the matching buttons are
 * disabled or show loading.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.core.ui.portal.PpPill
import com.velsara.app.core.ui.portal.known
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto

/**
 * Takes a ColumnScope receiver, so every child below stacks in the caller's Column. The expanded
 * state is passed in rather than remembered here, so it lives with the caller.
 */
@Composable
internal fun ColumnScope.HomeworkTaskCardContent(
    dto: TeacherHomeworkTaskDto,
    store: TeacherPortalStore,
    onOpen: () -> Unit,
    expanded: MutableState<Boolean>,
    onEdit: () -> Unit,
) {
    // Pills + edit
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only the kind "extra" gets the indigo colours; every other kind, including unrecognised
        // ones, falls back to teal on mint.
        PpPill(
            L.hwKind(dto.kind),
            if (dto.kind == "extra") Pp.indigo else Pp.teal,
            if (dto.kind == "extra") Pp.indigoBg else Pp.mintSoft,
        )
        if (dto.rewardDc > 0) PpPill("+${dto.rewardDc} DC", Pp.amber, Pp.amberBg)
        Spacer(Modifier.weight(1f))
        // Pending work wins over checked: with 2 pending and 5 handed in the pill reads
        // needs-check, and with no hand-ins at all neither pill appears.
        if (dto.pending > 0) PpPill(L.hwNeedsCheck, Pp.warnText, Pp.warnBg)
        else if (dto.handedIn > 0) PpPill(L.hwChecked, Pp.okText, Pp.okBg)
        // The edit button is shown only for tasks where isMine is true.
        if (dto.isMine) IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
            Text("✎", color = Pp.muted, fontSize = 14.sp)
        }
    }
    Text(dto.title, color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
    // The description is shown only when known returns a non-null value.
    known(dto.text)?.let {
        Text(it, color = Pp.textSoft, fontSize = 14.sp, lineHeight = 20.sp)
    }
    HomeworkTaskFiles(store, dto, onOpen)

    // Hand-in progress + reviewed count
    Row(Modifier.fillMaxWidth()) {
        Text(
            L.hwHandedIn(dto.handedIn, dto.total),
            Modifier.weight(1f),
            color = Pp.text,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(L.hwReviewed(dto.reviewed), color = Pp.muted, fontSize = 13.sp)
    }
    Box(
        Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(Pp.lineSoft),
    ) {
        // The total > 0 guard avoids dividing by zero, and coerceIn keeps the bar inside its track
        // if handedIn exceeds total. For example, 3 of 12 gives 0.25 and fills a quarter of the
        // width.
        val frac = if (dto.total > 0) (dto.handedIn.toFloat() / dto.total).coerceIn(0f, 1f) else 0f
        Box(Modifier.fillMaxWidth(frac).height(8.dp).clip(RoundedCornerShape(4.dp)).background(Pp.teal))
    }

    // Issued / due dates
    Row(Modifier.fillMaxWidth()) {
        known(dto.givenAt)?.let {
            Text(L.hwGiven(it), Modifier.weight(1f), color = Pp.muted, fontSize = 13.sp)
        }
        known(dto.dueDate)?.let {
            Text(L.hwDue(it), color = Pp.amber, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }

    // Label priority is collapse when open, then the pending count, then see-students. The button
    // uses the primary style only while collapsed with pending work.
    PpButton(
        when {
            expanded.value -> L.collapse
            dto.pending > 0 -> L.hwCheckN(dto.pending)
            else -> L.hwSeeStudents
        },
        { expanded.value = !expanded.value },
        Modifier.fillMaxWidth(),
        outlined = expanded.value || dto.pending == 0,
        height = 42.dp,
    )

    if (expanded.value) {
        dto.students.forEach { student ->
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Pp.bg)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Initial(student.name, student.studentId)
                    Text(
                        student.name,
                        Modifier.weight(1f),
                        color = Pp.text,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Any status other than the three named ones, including null, is shown as not
                    // handed in.
                    when (student.status) {
                        "submitted" -> PpPill(L.hwNeedsCheck, Pp.warnText, Pp.warnBg)
                        "returned" -> PpPill(L.hwReturnedResult, Pp.red, Pp.redBg)
                        "accepted" -> PpPill(
                            L.hwAcceptedResult(student.rewardedDc),
                            Pp.teal, Pp.mintSoft,
                        )
                        else -> Text(L.hwNotHandedIn, color = Pp.muted, fontSize = 12.sp)
                    }
                }
                // Action buttons appear only for students who have not handed in or are awaiting
                // review. Returned and accepted rows show just their pill.
                if (student.status == null || student.status == "submitted") {
                    // The key combines task id and student id, so busy state is tracked per
                    // student per task and other rows stay usable.
                    val key = "hw:${dto.id}:${student.studentId}"
                    val busy = key in store.busy
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (student.status == "submitted") {
                            // Return is offered only for submitted work and is disabled while that
                            // row is busy. Its click lambda is remembered against store, key, dto,
                            // student and onOpen, so it is rebuilt only when one of those changes.
                            PpButton(
                                L.hwReturn, onClick = remember(store, key, dto, student, onOpen) {
                                    { returnHomeworkStudent(store, key, onOpen, dto, student) }
                                },
                                Modifier.weight(1f),
                                outlined = true,
                                enabled = !busy,
                                height = 38.dp,
                            )
                        }
                        // Accept appears for both not-handed-in and submitted students, in the
                        // secondary style when nothing was handed in. While busy it shows loading
                        // instead of being disabled.
                        PpButton(
                            L.hwAccept, onClick = remember(store, key, dto, student, onOpen) {
                                { acceptHomeworkStudent(store, key, onOpen, dto, student) }
                            },
                            Modifier.weight(1f),
                            outlined = student.status == null,
                            loading = busy,
                            height = 38.dp,
                        )
                    }
                }
            }
        }
    }
}
