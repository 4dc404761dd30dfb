/*
 * Loads or starts today's attendance sheet for one class, shows it as a grid of present/absent
 * cells with one row per student and one column per lesson, and saves it. AttendancePanel keys all
 * of its state on the class id plus store.reloadKey, so a change to either one throws away the
 * sheet and marks and runs the loader again. The loader looks for an attendance already recorded
 * today. If it finds one, it fetches that record's detail and keeps its id for editing; otherwise
 * it asks for a fresh sheet. Tapping a cell rewrites the marks map, and saveAttendance turns that
 * map into request rows, sending an update when an edit id is held and a new record otherwise.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.AttendanceSheetDto
import com.velsara.app.feature.classes.data.CreateAttendancePayload
import com.velsara.app.feature.classes.data.CreateAttendanceRequest
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun AttendancePanel(store: TeacherPortalStore, dto: TeacherGroupDto) {
    val scope = rememberCoroutineScope()
    // For example, classId 7 with reloadKey 3 gives "7:3". Every remember below uses this key, so
    // a new reloadKey resets all panel state together.
    val key = "${dto.classId}:${store.reloadKey}"
    val sheet = remember(key) { mutableStateOf<AttendanceSheetDto?>(null) }
    val editId = remember(key) { mutableStateOf<Int?>(null) }
    val canSave = remember(key) { mutableStateOf(false) }
    val error = remember(key) { mutableStateOf<String?>(null) }
    val saved = remember(key) { mutableStateOf(false) }
    val submitting = remember(key) { mutableStateOf(false) }
    // In-memory marks: studentId -> one flag per lesson (true = attended).
    val marks = remember(key) { mutableStateMapOf<Int, List<Boolean>>() }

    // Runs once per key. The stored date is cut to its first ten characters so that a timestamp
    // with a time part still matches the ISO day from todayIso.
    LaunchedEffect(key) {
        val today = DzDates.todayIso()
        val classId = dto.classId
        val existing = store.classes.getAttendances(classId).getOrNull()
            ?.attendances?.firstOrNull { it.date.take(10) == today }
        // Both branches return a Result of the same sheet type, so the onSuccess below handles a
        // fetched record and a new sheet the same way.
        val loaded = if (existing != null) {
            store.classes.getAttendanceDetail(existing.id)
        } else {
            store.classes.initAttendance(classId, null)
        }

        loaded.onSuccess { detail ->
            sheet.value = detail
            editId.value = existing?.id
            // An existing record starts out marked saved. It is editable only if both the record
            // and its detail allow it, while a new sheet needs permission and must not already be
            // taken.
            saved.value = existing != null
            canSave.value = if (existing != null) existing.canEdit && detail.canEdit
            else detail.canTakeAttendance && !detail.alreadyTaken
            for (student in detail.students) {
                // Flags are put in lesson-number order. A student with no lessons defaults to all
                // present, with at least one flag. Padding then fills the list up to lessonCount:
                // with lessonCount 3 and lessons [false], the result is [false, true, true].
                val flags = student.lessons.sortedBy { it.lessonNumber }.map { it.present }
                    .ifEmpty { List(detail.lessonCount.coerceAtLeast(1)) { true } }
                // Pad to lessonCount so the grid below always aligns
                // with the header.
                marks[student.studentId] =
                    if (flags.size < detail.lessonCount) flags + List(detail.lessonCount - flags.size) { true }
                    else flags
            }
        }.onFailure { e -> error.value = e.message ?: L.networkError }
    }

    val s = sheet.value
    if (s == null) {
        // With no sheet yet, an error note replaces the spinner. The early returns keep the grid
        // from composing until a sheet exists.
        error.value?.let { PpNote(it); return }
        Box(modifier = Modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.TopStart) {
            DzLoadingBox(message = L.loading)
        }
        return
    }
    // Clamped to at least 1 so the header and the default rows always have one lesson column.
    val lessonCount = s.lessonCount.coerceAtLeast(1)
    // Counts run over every flag of every student. For example, [true, false] and [false, false]
    // give absent 3 and present 1.
    val absent = marks.values.sumOf { flags -> flags.count { !it } }
    val present = marks.values.sumOf { flags -> flags.size } - absent

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = L.todayDate(DzDates.todayDmy()),
            modifier = Modifier.weight(1f),
            color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
        )
        Text(
            L.attSummary(present, absent),
            color = Pp.textSoft, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        )
    }
    // The note appears only when editing is locked and the sheet is not a saved record. It shows
    // the permission message if one is known, and otherwise the already-taken message.
    if (!canSave.value && !saved.value) {
        (s.permissionError.known() ?: s.alreadyTakenMessage.known())?.let { PpNote(it) }
    }
    if (s.students.isEmpty()) {
        PpNote(L.noStudents)
        return
    }

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            L.studentColumn, modifier = Modifier.weight(1f),
            color = Pp.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        )
        repeat(lessonCount) { idx ->
            Text(
                text = L.lessonN(idx + 1),
                modifier = Modifier.width(48.dp),
                color = Pp.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, lineHeight = 13.sp,
            )
        }
    }

    s.students.forEach { student ->
        val flags = marks[student.studentId] ?: List(lessonCount) { true }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Initial(student.userName, student.studentId)
            Text(
                student.userName, modifier = Modifier.weight(1f).padding(start = 6.dp),
                color = Pp.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            flags.forEachIndexed { idx, attended ->
                val cellShape = RoundedCornerShape(10.dp)
                val cellBase = Modifier.size(44.dp, 40.dp).clip(cellShape)
                    .background(if (attended) Pp.teal else Color.White)
                val clickable = cellBase.then(
                    if (!attended) Modifier.border(1.5.dp, Color(0xFFD1D5DB), cellShape) else Modifier,
                )
                // A cell counts as selected when it is absent. A tap copies the row, flips one
                // flag and puts the new list back into the snapshot map, which recomposes the grid
                // and the totals. It also clears saved, so the button offers to save again.
                val cell = clickable.selectable(
                    selected = !attended,
                    enabled = canSave.value,
                    role = Role.Checkbox,
                    onClick = {
                        val next = flags.toMutableList()
                        next[idx] = !attended
                        marks[student.studentId] = next
                        saved.value = false
                    },
                )
                Box(modifier = cell, contentAlignment = Alignment.Center) {
                    Text(
                        text = if (attended) L.markPresent else L.markAbsent,
                        color = if (attended) Color.White else Pp.red,
                        fontSize = 15.sp, fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
        }
    }
    Text(L.attHint, modifier = Modifier.padding(horizontal = 4.dp), color = Pp.muted, fontSize = 12.sp)
    // The label switches to the saved text once a save succeeds, and the button stays disabled
    // whenever the sheet cannot be saved.
    PpButton(
        text = if (saved.value) L.attendanceSaved else L.saveAttendance,
        onClick = {
            saveAttendance(s, scope, saved, submitting, marks, lessonCount, store, dto, editId)
        },
        modifier = Modifier.fillMaxWidth(),
        saved.value,
        enabled = canSave.value,
        loading = submitting.value,
    )
}

private fun saveAttendance(
    sheet: AttendanceSheetDto,
    scope: CoroutineScope,
    saved: MutableState<Boolean>,
    submitting: MutableState<Boolean>,
    marks: SnapshotStateMap<Int, List<Boolean>>,
    lessonCount: Int,
    store: TeacherPortalStore,
    dto: TeacherGroupDto,
    editId: MutableState<Int?>,
) {
    // Ignores taps while a request is in flight. The flag is cleared after either outcome, at the
    // end of the coroutine.
    if (submitting.value) return
    submitting.value = true
    scope.launch {
        // Builds one row for every student on the sheet. Missing or empty marks are sent as
        // lessonCount present flags.
        val rows = sheet.students.map { student ->
            CreateAttendanceRequest(
                studentId = student.studentId,
                magistralGivenLessons = marks[student.studentId].orEmpty()
                    .ifEmpty { List(lessonCount) { true } },
            )
        }
        // A held edit id means the day's record already exists, so it is updated rather than
        // created a second time.
        val saveResult = if (editId.value != null) {
            store.classes.updateAttendance(editId.value!!, rows)
        } else {
            store.classes.saveAttendance(
                CreateAttendancePayload(
                    classId = dto.classId,
                    attendances = rows,
                ),
            )
        }
        // On success the sheet is marked saved, the edit id is cleared and the store is asked to
        // refresh. On failure saved keeps its value and no error is set.
        saveResult.onSuccess {
            saved.value = true
            editId.value = null
            store.refresh()
        }
        submitting.value = false
    }
}
