/*
 * Renders the teacher's study screen. It first asks the store to load its home data and shows that
 * data's loading state. Once groups exist and one is selected, it shows a group picker, a summary
 * card for the selected group, and three folder tabs: attendance, exams and homework grading. All
 * data and actions come from TeacherPortalStore. The screen keeps only the active tab index
 * itself. GroupCard turns a TeacherGroupDto into a title label and a row of GroupMetaCell entries.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PortalBadge
import com.velsara.app.core.ui.portal.PortalCard
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.AttendanceSheetDto
import com.velsara.app.core.ui.portal.PpEmpty
import com.velsara.app.feature.teacher.data.CreateHomeworkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.velsara.app.feature.classes.data.AttendanceStudent
import com.velsara.app.feature.classes.data.SaveAttendanceLesson
import com.velsara.app.feature.classes.data.SaveAttendanceRequest
import com.velsara.app.feature.classes.data.SaveAttendanceStudent
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.filled.Add
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.ExamDetailDto
import com.velsara.app.feature.classes.data.ExamItem
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import com.velsara.app.feature.classes.data.SaveExamRequest
import com.velsara.app.feature.classes.data.SaveExamStudent
import androidx.compose.material.icons.outlined.AttachFile
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.rememberMultiFilePicker
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import com.velsara.app.core.ui.portal.HomeworkFileList
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.ui.portal.HomeworkFileRules
import androidx.compose.runtime.mutableStateListOf
import com.velsara.app.core.ui.portal.Loadable
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.feature.teacher.data.TeacherHomeworkListDto
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.portal.HomeworkFileRow
import androidx.compose.material3.IconButton
import com.velsara.app.core.ui.portal.PpPill
import com.velsara.app.feature.teacher.data.TeacherHomeworkStudentDto

@Composable
fun TeacherStudyScreen(
    store: TeacherPortalStore,
) {
    // Keyed on Unit, the effect runs once each time the screen enters composition, not on every
    // recomposition. Whether ensure() actually fetches is up to the store.
    LaunchedEffect(Unit) { store.home.ensure() }

    // Index 0 is attendance, 1 is exams, and any other value is homework. rememberSaveable keeps
    // the chosen tab across configuration changes.
    var tab by rememberSaveable { mutableStateOf(0) }

    PortalFrame(
        isRefreshing = store.refreshing,
        onRefresh = store::refreshAll,
        subtitle = L.teacherPanel,
    ) {
        // This item is added before any early return, so the load and error UI still appears while
        // home is null. Its content lambda is empty because only the load-state display is wanted
        // here.
        item("id") {
            LoadableContent(store.home, itemMinHeight = 160.dp) {}
        }
        // Returning from the PortalFrame lambda ends the item list, so until home data arrives
        // only the loader item exists.
        val home = store.home.value ?: return@PortalFrame
        // With no groups, an empty-state hint replaces the picker, card and tabs.
        if (home.groups.isEmpty()) {
            item("no-groups") {
                PpEmpty(L.studyTabTitle, L.studyTabHint)
            }
            return@PortalFrame
        }
        // If groups exist but the store reports no selected group, nothing after the loader is
        // shown.
        val selected = store.selectedGroup ?: return@PortalFrame

        item("groups-title") {
            Text(L.selectGroupForStudy, fontWeight = FontWeight.Bold, color = Pp.text, fontSize = 15.sp)
        }
        // The pick goes back to the store by classId. The store's new selectedGroup then drives
        // the card, the homework badge and the tab contents.
        item("groups") {
            GroupGrid(
                groups = home.groups,
                selectedClassId = selected.classId,
                onSelect = { store.selectedClassId = it },
                showBadges = true,
            )
        }
        item("group-card") {
            GroupCard(selected)
        }
        item("tabs") {
            // count = 3 must match the branches of the icon, label and content when-expressions.
            // If extra indices were added without new branches, they would all fall into the
            // homework else-branch.
            FolderTabs(
                count = 3,
                selectedIndex = tab,
                onSelect = { tab = it },
                tabMinHeight = 60.dp,
                tab = { index ->
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Box {
                            Icon(
                                when (index) {
                                    0 -> Icons.Outlined.EventAvailable
                                    1 -> Icons.Outlined.EditNote
                                    else -> Icons.Outlined.AssignmentTurnedIn
                                },
                                contentDescription = null,
                                modifier = Modifier.size(22.dp),
                                tint = Pp.teal,
                            )
                            // Homework tab shows the number of pending submissions
                            if (index == 2) {
                                // The badge is aligned to the top-end corner of the 22dp icon's
                                // box, and the start padding shifts it relative to that corner.
                                PortalBadge(
                                    selected.pendingHomework,
                                    Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(start = 14.dp),
                                )
                            }
                        }
                        Text(
                            when (index) {
                                0 -> L.attendanceTab
                                1 -> L.examTab
                                else -> L.homeworkTab
                            },
                            fontWeight = FontWeight.Bold,
                            fontSize = 14.sp,
                            color = Pp.text,
                            maxLines = 1,
                        )
                    }
                },
            ) {
                Spacer(Modifier.height(4.dp))
                // Only the active tab's composable is in composition. State remembered inside the
                // other tabs is dropped on switching, so lasting state belongs in the store
                // objects passed in.
                when (tab) {
                    0 -> AttendancePanel(store, selected)
                    1 -> ExamPanel(store, selected)
                    else -> HomeworkPanel(store, selected)
                }
            }
        }
    }
}

@Composable
private fun GroupCard(g: TeacherGroupDto) {
    // The subject counts only when it is not blank and is not the literal "شعبه". Otherwise it
    // becomes null and is left out of the title.
    val subject = g.subject?.takeIf { it.isNotBlank() && it != "شعبه" }
    // For example, subject "Math" with group "A" gives "Math A". A blank subject with group "A"
    // gives "A". A blank group gives g.name, even when a subject is present.
    val label = if (!subject.isNullOrBlank() && g.group.isNotBlank()) "$subject ${g.group}"
    else g.group.ifBlank { g.name }
    // A blank study period shows the shared dash text instead of an empty cell.
    val studyPeriodLabel = g.studyPeriod.takeIf { it.isNotBlank() } ?: L.dashPlaceholder

    PortalCard(
        modifier = Modifier.fillMaxWidth(),
        packed = false,
        contentPadding = PaddingValues(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                label,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Pp.text,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
            )
            // The student count is shown as a badge at the end of the title row. The title's
            // weight(1f) leaves the badge its natural width.
            PortalBadge(g.studentsCount)
        }
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(color = Pp.border.copy(alpha = 0.6f))
        Spacer(Modifier.height(12.dp))
        // The three cells share the row equally through weight(1f).
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // This cell uses the raw g.subject, so a subject filtered out of the title above still
            // appears here. Only a blank subject falls back to the dash.
            GroupMetaCell(
                icon = Icons.Outlined.Style,
                label = L.subjectLabelFa,
                value = g.subject.orEmpty().ifBlank { L.dashPlaceholder },
                modifier = Modifier.weight(1f),
            )
            GroupMetaCell(
                icon = Icons.Outlined.MenuBook,
                label = L.groupLabelFa,
                value = g.group.ifBlank { L.dashPlaceholder },
                modifier = Modifier.weight(1f),
            )
            GroupMetaCell(
                icon = Icons.Outlined.Schedule,
                label = L.studyPeriodLabel,
                value = studyPeriodLabel,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun GroupMetaCell(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(12.dp)),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Pp.teal,
            )
            Text(label, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = Pp.textMuted)
        }
        // Each cell gets about a third of the card width, so values may wrap up to three lines
        // before being cut off.
        Text(
            value,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            color = Pp.text,
            maxLines = 3,
        )
    }
}

/*
 * Loads or starts today's attendance sheet for one class, shows it as a grid of present/absent
 * cells with one row per student and one column per lesson, and saves it. AttendancePanel keys all
 * of its state on the class id plus store.reloadKey, so a change to either one throws away the
 * sheet and marks and runs the loader again. The loader looks for an attendance already recorded
 * today. If it finds one, it fetches that record's detail and keeps its id for editing; otherwise
 * it asks for a fresh sheet. Tapping a cell rewrites the marks map, and saveAttendance turns that
 * map into request rows, sending an update when an edit id is held and a new record otherwise.
 */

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
            store.classes.initAttendance(classId, today)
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
                val flags = student.lessons.sortedBy { it.lessonIndex }.map { it.present }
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
            SaveAttendanceStudent(
                studentId = student.studentId,
                notes = student.notes,
                isExcused = student.isExcused,
                lessons = marks[student.studentId].orEmpty()
                    .ifEmpty { List(lessonCount) { true } }.mapIndexed { idx, present -> SaveAttendanceLesson(idx + 1, present) },
            )
        }
        // A held edit id means the day's record already exists, so it is updated rather than
        // created a second time.
        val req = SaveAttendanceRequest(sheet.date.take(10).ifBlank { DzDates.todayIso() }, rows)
        val saveResult = if (editId.value != null) {
            store.classes.updateAttendance(editId.value!!, req)
        } else {
            store.classes.createAttendance(dto.classId, req)
        }
        // On success the sheet is marked saved, the edit id is cleared and the store is asked to
        // refresh. On failure saved keeps its value and the error is shown through the messenger.
        saveResult.onSuccess {
            saved.value = true
            editId.value = null
            store.refreshAll()
        }.onFailure { DzMessenger.error(it) }
        submitting.value = false
    }
}

/*
 * Holds the attendance panel's state accessors and its two actions, flipping one lesson mark and
 * saving the sheet. Marks live in a SnapshotStateMap keyed by student id, each value a list of
 * per-lesson presence flags. Toggling replaces a student's list and clears the saved flag. That is
 * what lets submitAttendance run again, since it reads the marks, sends them through
 * TeacherPortalStore in a coroutine, and then updates the saved, saving and message states.
 */

// State accessors of the attendance panel.

private fun attendanceSheet(state: MutableState<AttendanceSheetDto?>): AttendanceSheetDto? = state.value

internal fun selectedLesson(state: MutableState<Int?>): Int? = state.value

private fun isEditing(state: MutableState<Boolean>): Boolean = state.value

private fun setEditing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun noteText(state: MutableState<String>): String = state.value

private fun isSaved(state: MutableState<Boolean>): Boolean = state.value

internal fun setSaved(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSaving(state: MutableState<Boolean>): Boolean = state.value

internal fun setSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Flips one lesson mark of a student and marks the sheet as changed.
private fun toggleLesson(
    lessonMarks: SnapshotStateMap<Int, List<Boolean>>,
    student: AttendanceStudent,
    col: List<Boolean>,
    i: Int,
    isPresent: Boolean,
    savedState: MutableState<Boolean>,
) {
    // A fresh list is stored instead of editing col in place, so the state map records a change. i
    // must be a valid index into col. For example, col [true, true] with i = 1 and isPresent true
    // becomes [true, false].
    lessonMarks[student.studentId] =
        col.toMutableList().also { it[i] = !isPresent }
    setSaved(savedState, false)
}

// Builds the save request from the current marks and sends it; does nothing if the sheet is already saved.
private fun submitAttendance(
    dto: AttendanceSheetDto,
    scope: CoroutineScope,
    savedState: MutableState<Boolean>,
    savingState: MutableState<Boolean>,
    lessonMarks: SnapshotStateMap<Int, List<Boolean>>,
    lessonCount: Int,
    store: TeacherPortalStore,
    group: TeacherGroupDto,
    message: MutableState<String?>,
) {
    // Only toggleLesson clears the saved flag, so unchanged marks are never sent twice.
    if (isSaved(savedState)) {
        return
    }
    setSaving(savingState, true)
    // Keeps the first ten characters, the date part of an ISO timestamp; a blank date falls back
    // to today.
    val isoDate = dto.date.take(10).ifBlank { DzDates.todayIso() }
    val students = dto.students.map { student ->
        // Students without recorded marks count as present in every lesson.
        val lessons =
            lessonMarks[student.studentId] ?: List(lessonCount) { true }
        // Lesson numbers are 1-based, so index 0 is sent as lesson 1.
        SaveAttendanceStudent(
            student.studentId,
            student.notes,
            student.isExcused,
            lessons.mapIndexed { idx, present ->
                SaveAttendanceLesson(idx + 1, present)
            },
        )
    }
    val req = SaveAttendanceRequest(isoDate, students)
    scope.launch {
        runCatching { store.saveAttendance(group.classId, req) }
            .onSuccess {
                message.value = null
                setSaved(savedState, true)
            }
            .onFailure { message.value = it.message }
        setSaving(savingState, false)
    }
}

/*
 * Shows a teacher's exam list for one class group and lets them open an exam, enter scores for
 * each student and create a new exam. Two launched effects drive loading: the first fetches the
 * exam list and picks a default exam, and the second loads the selected exam's detail, or
 * initializes a new exam, and fills an editable score map. All panel state is keyed to the class
 * id plus the store's reload counter, so switching group or reloading discards it. Bumping the
 * pending counter makes the first effect fetch the list again without changing the selection.
 */

/**
 * Renders in a fixed order: the list's loading box or error, the exam chips, the detail editor
 * once loaded, then the add button when not creating. It returns early while the list is still
 * null.
 */
@Composable
private fun ExamPanel(store: TeacherPortalStore, group: TeacherGroupDto) {
    val scope = rememberCoroutineScope()
    // Every remember below is keyed on this, so it starts fresh when either part changes. For
    // example "12:0" becoming "12:1" clears the scores and the selection.
    val groupKey = "${group.classId}:${store.reloadKey}"

    var exams by remember(groupKey) { mutableStateOf<List<ExamItem>?>(null) }
    var listError by remember(groupKey) { mutableStateOf<String?>(null) }
    val examIdState = remember(groupKey) { mutableStateOf<Int?>(null) }
    var examId by examIdState
    val creatingState = remember(groupKey) { mutableStateOf(false) }
    var creating by creatingState
    var newName by remember(groupKey) { mutableStateOf("") }

    var detail by remember(groupKey) { mutableStateOf<ExamDetailDto?>(null) }
    val scores = remember(groupKey) { mutableStateMapOf<Int, String>() }
    val savedState = remember(groupKey) { mutableStateOf(false) }
    var saved by savedState
    val savingState = remember(groupKey) { mutableStateOf(false) }
    var saving by savingState
    // Starts at 0 rather than null so the list effect runs once on entry. The last callback passed
    // to saveExam increments it (from null it would become 1), which retriggers the list fetch.
    val pendingState = remember(groupKey) { mutableStateOf(0) }
    var pendingId by pendingState

    // On success an existing selection is kept, so a refetch never jumps to another exam. A
    // failure only sets listError, which is shown only while exams is still null.
    LaunchedEffect(groupKey, pendingId) {
        store.classes.getExams(group.classId)
            .onSuccess { res ->
                exams = res.exams
                // Эхний удаад хамгийн сүүлийн шалгалтыг сонгоно; ингэснээр шууд оноо харагдана.
                if (examId == null && !creating) {
                    // Picks the exam with the greatest date. An empty list yields null and leaves
                    // nothing selected.
                    examId = res.exams.maxByOrNull { it.date }?.id
                }
            }
            .onFailure { listError = it.message ?: L.networkError }
    }

    // Сонгосон шалгалтыг (эсвэл шинэ шалгалт нээсэн) дүүргэнэ.
    LaunchedEffect(groupKey, examId, creating) {
        // Clearing first stops the detail and scores of the previously chosen exam from showing
        // while the new one loads. It also resets saved on every switch.
        detail = null
        saved = false
        scores.clear()

        val result = when {
            // Шинэ шалгалт — init.
            creating -> store.classes.initExam(group.classId)
            // examId is a delegated var, so it is not smart cast after the null check, hence the
            // non-null assertion.
            examId != null -> store.classes.getExamDetail(examId!!)
            else -> return@LaunchedEffect
        }
        result
            .onSuccess { d ->
                detail = d
                // Scores are kept as strings keyed by student id. A missing grade becomes an empty
                // field, not "0".
                d.students.forEach { scores[it.studentId] = it.grade?.toString() ?: "" }
                // Аль хэдийн оноотой шалгалтыг нээвэл хадгалагдсанаар тооцно.
                saved = !creating && d.students.any { it.grade != null }
            }
            .onFailure { DzMessenger.error(it) }
    }

    val list = exams
    // An error replaces the loading box only until a list arrives. Once exams is set, later
    // failures are not shown here.
    if (list == null) {
        // Алдаа бол "Уншиж байна" гэж зөөлрүүлэхгүйгээр алдаагаа шууд харуул.
        val error = listError
        if (error != null) PpNote(error)
        else Box(Modifier.fillMaxWidth().height(120.dp)) { DzLoadingBox(message = L.loading) }
        return
    }
    // While creating, the chip row is shown even for an empty list so the new exam's chip is
    // visible.
    if (list.isEmpty() && !creating) {
        PpNote(text = L.noExamsInGroup)
    } else {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Chips run from oldest to newest. Clicking one leaves creation mode and sets examId,
            // and the detail effect then reloads for that exam.
            list.sortedBy { it.date }.forEach { e ->
                ExamChip(
                    label = e.title,
                    subtitle = e.dateFormatted,
                    selected = !creating && examId == e.id,
                    onClick = { creating = false; examId = e.id },
                )
            }
            // Chip for the exam being created. It is dated today, always highlighted and does
            // nothing when clicked.
            if (creating) {
                ExamChip(label = L.addExam, subtitle = DzDates.todayDmy(), selected = true, onClick = {})
            }
        }
    }

    val d = detail
    if (d != null) {
        // Шинэ шалгалтын нэр.
        if (creating) {
            // The placeholder suggests the next number: with 3 existing exams it ends in 4.
            // Editing the name clears saved.
            DzInput(
                value = newName, onValueChange = { newName = it; saved = false },
                label = L.examName,
                placeholder = "Synag ${list.size + 1}",
            )
        }

        if (d.isLocked) PpNote(L.examLockedNote)

        // Баганын толгой
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        ) {
            Text(L.studentColumn, modifier = Modifier.weight(1f), color = Pp.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(L.scoreColumn, color = Pp.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }

        // One row per student, in the order of the loaded detail.
        d.students.forEach { st ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Initial(st.userName, st.studentId)
                Text(
                    st.userName,
                    modifier = Modifier.weight(1f).padding(start = 8.dp),
                    color = Pp.text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
                // The field is disabled when the exam is locked or canEdit is false. Input keeps
                // digits only, at most three, then caps the value. "1a50" becomes "150", which
                // exceeds 100 and is stored as "100". "abc" becomes "" and stays empty. Any edit
                // clears saved.
                ScoreField(
                    value = scores[st.studentId] ?: "",
                    enabled = !d.isLocked && d.canEdit,
                    onValueChange = { v ->
                        // Зөвхөн тоо, 0–100; 100-аас их үг хэлсэн ч 100 болгож дарна.
                        val digits = v.filter { c -> c.isDigit() }.take(3)
                        val n = digits.toIntOrNull() ?: 0
                        scores[st.studentId] = if (n > 100) "100" else digits
                        saved = false
                    },
                )
            }
        }

        // saveExam receives setter lambdas so it can change this panel's saved, saving, creating,
        // examId and pendingId.
        PpButton(
            text = if (saved) L.scoresSaved else L.saveScores,
            outlined = saved,
            loading = saving,
            enabled = !d.isLocked && d.canEdit,
            onClick = {
                saving = true
                val req = SaveExamRequest(
                    title = if (creating) newName.trim().ifBlank { "Synag ${list.size + 1}" } else d.title,
                    date = if (creating) DzDates.todayIso() else d.date.take(10),
                    students = d.students.map { st ->
                        val score = scores[st.studentId]?.toIntOrNull()
                        SaveExamStudent(st.studentId, score != null || st.attended, score, st.note, if (!creating) st.isRetake else null)
                    },
                )
                scope.launch { saveExam(store, group, req, examIdState, creatingState, savedState, pendingState, savingState) }
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // Hidden while a new exam is being created. Pressing it clears the name and turns on creating,
    // which switches the detail effect to initExam.
    if (!creating) {
        PpButton(
            text = L.addExam,
            outlined = true,
            icon = Icons.Default.Add,
            onClick = { creating = true; newName = "" },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/*
 * Backs the teacher's exam-scoring screen. Small accessors read and write Compose MutableState
 * holders, and selectExam and submitExam move the screen between the exam list, the open form and
 * the save call, while ExamChip and ScoreField draw the pieces. submitExam builds a
 * SaveExamRequest from the shown exam's students plus the typed scores, saves it through
 * TeacherPortalStore in the given coroutine scope, and clears the selection holders on success.
 * The same Boolean accessor names are reused on different holders, so what a holder means depends
 * on which argument it is passed as, not on the accessor used to read it.
 */

private fun examItems(state: MutableState<List<ExamItem>>): List<ExamItem> = state.value

private fun examTitle(state: MutableState<String>): String = state.value

/**
 * Accessors like this one only forward to value and add no behavior, so any holder of the matching
 * type can be read through any of them.
 */
private var MutableState<Int?>.selectedExamId: Int?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isFormOpen: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private fun titleText(state: MutableState<String>): String = state.value

private fun examDetail(state: MutableState<ExamDetailDto?>): ExamDetailDto? = state.value

private var MutableState<Boolean>.isSubmitting: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isPickerOpen: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Int>.selectedIndex: Int
    get() = value
    set(value) {
        this.value = value
    }

/**
 * Closes the form before selecting, so picking an existing exam always leaves the form flag off.
 */
private fun selectExam(
    item: ExamItem,
    formState: MutableState<Boolean>,
    selectedState: MutableState<Int?>,
) {
    formState.isFormOpen = false
    selectedState.selectedExamId = item.id
}

private fun submitExam(
    exam: ExamDetailDto,
    scope: CoroutineScope,
    submittingState: MutableState<Boolean>,
    pickerState: MutableState<Boolean>,
    todayState: MutableState<Boolean>,
    titleState: MutableState<String>,
    existingExams: List<ExamItem>,
    scoreByStudentId: SnapshotStateMap<Int, String>,
    store: TeacherPortalStore,
    group: TeacherGroupDto,
    formState: MutableState<Boolean>,
    selectedState: MutableState<Int?>,
) {
    // Reentry guard read from submittingState; this function never writes that holder, so the
    // caller must set and clear it.
    if (submittingState.isSubmitting) return
    // pickerState stays true while the save runs and is set back to false on both success and
    // failure.
    pickerState.isPickerOpen = true
    // todayState chooses create versus edit: true means a new exam dated today, false means saving
    // the shown exam under its own title and date.
    val today = todayState.isFormOpen
    val title = if (today) {
        // A blank or whitespace title falls back to a numbered default, e.g. with 3 existing exams
        // it becomes "Synag 4".
        titleText(titleState).trim().ifBlank { "Synag ${existingExams.size + 1}" }
    } else {
        exam.title
    }
    // Keeps only the first ten characters of the stored exam date.
    val date = if (today) DzDates.todayIso() else exam.date.take(10)
    // Every student of the shown exam is sent; score text that does not parse as an integer, such
    // as "" or "9.5", becomes null and leaves attendance to the student's stored flag.
    val request = SaveExamRequest(
        title = title,
        date = date,
        students = exam.students.map { student ->
            val score = scoreByStudentId[student.studentId]?.toIntOrNull()
            // An entered score counts as attendance; the retake flag is only sent for existing exams.
            SaveExamStudent(
                student.studentId,
                score != null || student.attended,
                score,
                student.note,
                if (!today) student.isRetake else null,
            )
        },
    )
    // The exam id is read when the coroutine runs, using todayState's value at that time: null
    // asks the store to create a new exam, otherwise the selected exam is saved.
    scope.launch {
        store.saveExam(
            groupId = group.classId,
            examId = if (todayState.isFormOpen) null else selectedState.selectedExamId,
            request = request,
        ).onSuccess {
            // On success all four holders are reset, returning the screen to the list with nothing
            // selected.
            formState.isFormOpen = false
            todayState.isFormOpen = false
            selectedState.selectedExamId = null
            pickerState.isPickerOpen = false
        }.onFailure {
            pickerState.isPickerOpen = false
        }
    }
}

@Composable
private fun ExamChip(
    label: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The RadioButton role lets accessibility services announce chips as one-of-many choices, and
    // the 48dp minimum height keeps a usable touch target.
    Column(
        modifier = Modifier
            .widthIn(min = 96.dp)
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) Pp.teal else Color.White)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            label,
            color = if (selected) Color.White else Pp.textSoft,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        Text(
            subtitle,
            color = if (selected) Color(0xFFE6FFF6) else Pp.muted,
            fontSize = 11.sp,
        )
    }
}

@Composable
private fun ScoreField(
    value: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    val shape = RoundedCornerShape(10.dp)
    // The Number keyboard only changes the on-screen keys; any text still reaches onValueChange,
    // and submitExam later turns non-integer text into null.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        textStyle = TextStyle(
            color = Pp.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        ),
        cursorBrush = SolidColor(Pp.teal),
        decorationBox = { innerTextField ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The placeholder is drawn beneath the inner field and only while the value is
                // blank.
                if (value.isBlank()) {
                    Text("Ball", color = Pp.muted, fontSize = 11.sp)
                }
                innerTextField()
            }
        },
        modifier = Modifier
            .size(72.dp, 40.dp)
            .clip(shape)
            .background(Pp.bg)
            .border(1.5.dp, Pp.line, shape),
    )
}

/*
 * Renders the attachment area of one homework task for a teacher: the file list with download, add
 * and delete actions, plus a centered score field decoration. Uploads and deletes run through the
 * store's run, and each calls onChanged afterwards so the caller can refresh the task. Deleting
 * takes two steps: tapping a file only records it as the target, and the confirm dialog performs
 * the removal.
 */

// Decoration of the score field: centered content with a dash placeholder while the value is empty.
@Composable
private fun ScoreFieldDecoration(value: String, inner: @Composable () -> Unit) {
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (value.isEmpty()) {
            Text("\u2014", color = Pp.muted, fontSize = 16.sp)
        }
        // The inner field is drawn after the placeholder, so in the shared centered Box it sits on
        // top of the dash.
        inner()
    }
}

@Composable
private fun HomeworkTaskFiles(
    store: TeacherPortalStore, dto: TeacherHomeworkTaskDto,
    onChanged: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Its keys are the set of files shown as downloading; the whole map is handed to
    // downloadHomeworkFile.
    val downloading = remember { mutableStateMapOf<Int, Unit>() }
    val deleteTargetState = remember { mutableStateOf<HomeworkAttachmentDto?>(null) }
    var deleteTarget by deleteTargetState
    // Scoped by task id, so task 7 uses "hwfiles:7" and several tasks on screen keep separate busy
    // flags.
    val busyKey = "hwfiles:${dto.id}"
    val pickFiles = rememberMultiFilePicker(DzPickType.ANY) { picked ->
        onFilesPicked(store, busyKey, onChanged, dto, picked)
    }
    HomeworkFileList(
        attachments = dto.attachments,
        downloading = downloading.keys,
        onDownload = { f -> onAttachmentClick(downloading, scope, store, f) },
        onDelete = if (dto.isMine) { f -> deleteTarget = f } else null,
    )
    // The add button shows only on own tasks with fewer than five files; at five it disappears.
    if (dto.isMine && dto.attachments.size < 5) {
        PpButton(
            L.hwAddFiles, pickFiles, Modifier.fillMaxWidth(), true,
            icon = Icons.Outlined.AttachFile,
            loading = busyKey in store.busy, height = 38.dp,
        )
    }
    deleteTarget?.let { f ->
        DzConfirmDialog(
            title = L.delete,
            message = f.name,
            confirmText = L.delete,
            cancelText = L.cancel,
            destructive = true,
            onConfirm = { deleteAttachment(store, f, onChanged, deleteTargetState) },
            onDismiss = { deleteTarget = null },
        )
    }
}

/*
 * Builds the teacher's homework panel for one class and the handlers behind it. The panel reads a
 * per-class loadable list from the store and toggles the add form. It also hands a shared
 * confirm-dialog state to the list content, so a delete request made there raises the dialog here.
 * Picked files are filtered by the file rules and a five-file cap before one upload job runs
 * through store.run. Attachment opens are guarded per file id, and file deletion clears its dialog
 * before calling the API.
 */

@Composable
private fun HomeworkPanel(store: TeacherPortalStore, cls: TeacherGroupDto) {
    val hw = store.homeworkOf(cls.classId)
    // Keyed on classId, so the effect runs again when the panel is shown for another class.
    LaunchedEffect(cls.classId) { hw.ensure() }
    // Remembered per class id, so the form starts closed whenever a different class is shown.
    var showForm by remember(cls.classId) { mutableStateOf(false) }
    // Kept as a MutableState object, not only a delegate, because homeworkPanelContent and
    // deleteHomeworkTask receive it and set or clear it.
    val confirmTaskState = remember { mutableStateOf<TeacherHomeworkTaskDto?>(null) }
    var confirmTask by confirmTaskState

    PpButton(
        L.addHomeworkTo(cls.name),
        onClick = { showForm = !showForm },
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Default.Add,
    )
    // When the form reports done it is closed and the homework list is reloaded.
    if (showForm) HomeworkForm(store, cls) { showForm = false; hw.reload() }

    LoadableContent(hw) { list ->
        homeworkPanelLambda9(store, hw, confirmTaskState, list)
    }
    confirmTask?.let { t ->
        DzConfirmDialog(
            L.hwDelete,
            t.title + "\n\n" + L.hwDeleteConfirm,
            L.delete,
            L.cancel,
            { confirmHomeworkDelete(store, t, confirmTaskState, hw) },
            { confirmTask = null },
            danger = true,
        )
    }
}

private fun onFilesPicked(
    store: TeacherPortalStore,
    tag: String,
    onDone: () -> Unit,
    task: TeacherHomeworkTaskDto,
    picked: List<PickedFile>,
) {
    val accepted = mutableListOf<PickedFile>()
    picked.forEach { f ->
        HomeworkFileRules.problem(f)?.let { DzMessenger.show(it); return@forEach }
        // At most 5 files per homework task, counting those already attached.
        if (task.attachments.size + accepted.size >= 5) {
            DzMessenger.show(L.hwFilesMax)
            return@forEach
        }
        accepted += f
    }
    // No job starts when every file was rejected; otherwise all accepted files go up in one run
    // under the caller's tag.
    if (accepted.isNotEmpty()) {
        store.run(tag, { HomeworkFilesUpload(accepted, store, task)() }, onDone)
    }
}

private fun onAttachmentClick(
    opening: SnapshotStateMap<Int, Unit>,
    scope: CoroutineScope,
    store: TeacherPortalStore,
    f: HomeworkAttachmentDto,
) {
    // Ignore repeated taps while the same file is still being opened.
    if (opening.containsKey(f.id)) return
    opening[f.id] = Unit
    scope.launch {
        try {
            HomeworkAttachmentOpen(store, f, opening)()
        } finally {
            // Runs even if opening throws, so the id is freed and the file can be tapped again.
            opening.remove(f.id)
        }
    }
}

private fun deleteAttachment(
    store: TeacherPortalStore,
    dto: HomeworkAttachmentDto,
    onDone: () -> Unit,
    confirmFile: MutableState<HomeworkAttachmentDto?>,
) {
    // The dialog closes at once, before the delete request finishes.
    confirmFile.value = null
    // The tag carries the attachment id, so each file's delete runs under its own key.
    store.run("hwfiledel:" + dto.id, { HomeworkAttachmentDelete(store, dto)() }, onDone)
}

/*
 * Builds the Compose pieces of a teacher's homework screen: a group's task list as cards,
 * confirmed deletion of a task, and a form for a new task. After a card action or a deletion, both
 * the task list loadable and store.home are reloaded. The selected task lives in a shared
 * MutableState that is handed to homeworkPanelLambda6. The form keeps its fields in remembered
 * state, checks picked attachments, and passes everything to homeworkFormLambda17 inside a card.
 */

// Content of the homework panel once the task list is loaded: a note when the group
// has no tasks, otherwise one card per task.
@Composable
private fun homeworkPanelLambda9(
    store: TeacherPortalStore,
    loadable: Loadable<TeacherHomeworkListDto>,
    state: MutableState<TeacherHomeworkTaskDto?>,
    list: TeacherHomeworkListDto
) {
    // An empty list still reaches the loop below, which then draws nothing, so the note is the
    // only content.
    if (list.tasks.isEmpty()) {
        PpNote(L.hwNoneInGroup)
    }
    for (dto in list.tasks) {
        // Each card gets two callbacks: one passes this task and the shared state to
        // homeworkPanelLambda6, the other reloads the list and home data.
        HomeworkTaskCard(store, dto, { state.value = dto }, {
            loadable.reload()
            store.home.reload()
        })
    }
}

// Confirmed deletion of a homework task: closes the dialog, deletes, then reloads the list and home data.
private fun confirmHomeworkDelete(
    store: TeacherPortalStore,
    dto: TeacherHomeworkTaskDto,
    state: MutableState<TeacherHomeworkTaskDto?>,
    loadable: Loadable<TeacherHomeworkListDto>
) {
    state.value = null
    // The run key carries the task id, so task 42 runs under "hwdel:42". The reloads happen only
    // in the completion block.
    store.run("hwdel:" + dto.id, { deleteHomeworkTask(store, dto) }) {
        loadable.reload()
        store.home.reload()
    }
}

@Composable
private fun HomeworkForm(store: TeacherPortalStore, dto: TeacherGroupDto, function: () -> Unit) {
    val screen = remember { mutableStateOf("home") }
    val title = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    // The due date defaults to two days after today and is kept as text.
    val dueDate = remember { mutableStateOf(DzDates.plusDays(DzDates.today(), 2).toString()) }
    val maxScore = remember { mutableStateOf("5") }
    val files = remember { mutableStateListOf<PickedFile>() }
    // For classId 7 this gives "hwnew:7".
    val runKey = "hwnew:" + dto.classId
    val launch = rememberMultiFilePicker(DzPickType.ANY) { picked ->
        for (file in picked) {
            // Each picked file is checked on its own, so one rejected file does not stop the rest
            // of the batch.
            val problem = HomeworkFileRules.problem(file)
            if (problem != null) {
                DzMessenger.show(problem)
                continue
            }
            // At most five attachments per homework
            if (files.size >= 5) {
                // With four files already attached, picking three adds one and rejects the other
                // two.
                DzMessenger.show(L.hwFilesMax)
                continue
            }
            files.add(file)
        }
    }
    PpCard(gap = 12.dp) {
        // The card's scope is passed as this so the form content is laid out inside the card.
        HomeworkFormContent(files, launch, store, runKey, dto, function, screen, title, body, dueDate, maxScore)
    }
}

// Readers of the form's text states.
private fun homeworkFormLambda1(state: MutableState<String>): String = state.value

private fun homeworkFormLambda4(state: MutableState<String>): String = state.value

private fun homeworkFormLambda7(state: MutableState<String>): String = state.value

private fun homeworkFormLambda10(state: MutableState<String>): String = state.value

private fun homeworkFormLambda13(state: MutableState<String>): String = state.value

/*
 * Renders the homework form for one teacher group: a two-option kind selector, title, text, due
 * date, numeric reward, a list of attached files, and a send button. All field values live in
 * MutableState and SnapshotStateList objects owned by the caller, so edits survive recomposition
 * and the caller can read or reset them. Sending passes a snapshot of every field to
 * TeacherPortalStore.sendHomework, whose callback clears the files and then calls onSaved. While
 * the group key sel is in store.busy, the send button shows its loading state.
 */

@Composable
internal fun ColumnScope.HomeworkFormContent(
    files: SnapshotStateList<PickedFile>, onAddFiles: () -> Unit,
    store: TeacherPortalStore, sel: String, dto: TeacherGroupDto, onSaved: () -> Unit,
    kind: MutableState<String>, title: MutableState<String>, text: MutableState<String>,
    due: MutableState<String>, reward: MutableState<String>,
) {
    Text(L.hwKindLabel, color = Pp.textSoft, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The keys "home" and "extra" are what kind.value holds and what reaches sendHomework; the
        // localized labels are only displayed.
        listOf("home" to L.hwHome, "extra" to L.hwExtra).forEach { (k, lbl) ->
            val sel = kind.value == k
            val shape = RoundedCornerShape(10.dp)
            // Both options take weight 1f, so they split the row evenly. Clipping before the
            // background keeps the fill inside the rounded border.
            Box(Modifier.weight(1f).height(44.dp).clip(shape)
                .background(if (sel) Pp.mintSoft else Color.White)
                .border(1.5.dp, if (sel) Pp.teal else Pp.line, shape)
                .selectable(sel, role = Role.RadioButton) { kind.value = k },
                contentAlignment = Alignment.Center
            ) {
                Text(lbl, color = if (sel) Pp.teal else Pp.textSoft,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
    DzInput(title.value, { title.value = it }, L.hwTitleLabel,
        placeholder = L.hwTitleHint, required = true)
    DzInput(text.value, { text.value = it }, L.hwTextLabel,
        placeholder = L.hwTextHint, singleLine = false, minLines = 4)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // With weights 1.4 and 1, the date picker takes about 58% of the row and the reward field
        // about 42%.
        DzDatePicker(L.hwDueLabel, due.value, { due.value = it },
            Modifier.weight(1.4f), required = true)
        // только цифры, не больше трёх
        DzInput(reward.value, { reward.value = it.filter { c -> c.isDigit() }.take(3) },
            L.hwRewardLabel, modifier = Modifier.weight(1f),
            keyboardType = KeyboardType.Number)
    }
    // The removal index is the one captured at composition; removing an item recomposes the list
    // with fresh indices.
    files.forEachIndexed { i, f ->
        HomeworkFileRow(f.name, f.bytes.size.toLong(), null, onRemove = { files.removeAt(i) })
    }
    // The add button disappears once five files are attached.
    if (files.size < 5) {
        PpButton(L.hwAddFiles, onAddFiles, Modifier.fillMaxWidth(),
            outlined = true, height = 42.dp, icon = Icons.Outlined.AttachFile)
    }
    Text(L.hwFilesHint, color = Pp.muted, fontSize = 12.sp)
    // Only title and due date gate the button. Reward is capped at three digits, so toIntOrNull
    // gives at most 999, and an empty field becomes 0. For example, "12a34" is filtered to "123".
    // files.toList() hands over a copy, so the clear() below does not change what was passed.
    PpButton(L.hwSend, onClick = {
        store.sendHomework(
            dto, sel, kind.value, title.value, text.value, due.value,
            reward.value.toIntOrNull() ?: 0, files.toList(),
        ) {
            files.clear()
            onSaved()
        }
    }, modifier = Modifier.fillMaxWidth(), enabled = title.value.isNotBlank() && due.value.isNotBlank(), loading = sel in store.busy)
}

/*
 * Renders the body of a teacher's homework task card inside the caller's column. It shows kind and
 * reward pills, title, text and files, a hand-in progress bar, dates and a toggle button over an
 * expandable per-student list. The caller owns the expanded flag, so flipping it here recomposes
 * the list in or out. Per-student accept and return actions go through acceptHomeworkStudent and
 * returnHomeworkStudent with a busy key. While that key is in store.busy, the matching buttons are
 * disabled or show loading.
 */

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
                                    { homeworkTaskCardAction2(store, key, onOpen, dto, student) }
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
                                { homeworkTaskCardAction1(store, key, onOpen, dto, student) }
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

/*
 * Backs the teacher homework screen. The submit helper copies the selected task ids and hands
 * store.run a lambda that calls store.createHomework with the form's state values, plus a
 * completion callback. HomeworkTaskCard keeps a per-task boolean swipe flag and passes it, with
 * the store and callbacks, to HomeworkTaskCardContent inside a PpCard. Small helpers read and
 * write the MutableState holders.
 */

/**
 * Stores the value as given, with no trimming or validation.
 */
private fun homeworkFormUpdateState(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * selectedGroupId holds a whole TeacherGroupDto and may be null; it reaches createHomework
 * unchanged.
 */
private fun homeworkFormSubmit(
    store: TeacherPortalStore,
    childId: String,
    assignedTaskIds: SnapshotStateList<String>,
    selectedGroupId: TeacherGroupDto?,
    homeworkTitle: MutableState<String>,
    startDate: MutableState<String>,
    dueDate: MutableState<String>,
    homeworkType: MutableState<String>,
    taskDescription: MutableState<String>,
    onSubmitted: () -> Unit
) {
    // Snapshot the selection before the store runs the action asynchronously
    val assignedTaskIds2 = assignedTaskIds.toList()
    // The form fields are read inside the lambda, so createHomework sees their values at the
    // moment store.run invokes it, not at submit time; only the task id list is frozen beforehand.
    store.run(
        childId,
        {
            store.repository.createHomework(
                selectedGroupId?.classId ?: 0,
                CreateHomeworkRequest(homeworkType.value, homeworkTitle.value, taskDescription.value, dueDate.value, 0),
            ).map { it.message }
        },
        onSubmitted
    )
}

@Composable
private fun HomeworkTaskCard(
    store: TeacherPortalStore,
    dto: TeacherHomeworkTaskDto,
    onCardClick: () -> Unit,
    onMarkCompleted: () -> Unit
) {
    val taskIdKey = dto.id
    // Reset whenever the card is bound to a different task
    val swipeState = remember(taskIdKey) { mutableStateOf(false) }

    PpCard {
        HomeworkTaskCardContent(
            dto = dto,
            store = store,
            onOpen = onMarkCompleted,
            expanded = swipeState,
            onEdit = onCardClick
        )
    }
}

private fun homeworkTaskCardSwipeState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setHomeworkTaskCardSwipeState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/*
 * Two private helpers pass a labelled review action for a homework task and student to the teacher
 * portal store, together with the caller's completion callback.
 */

// Accepts one student's submission of a homework task.
private fun homeworkTaskCardAction1(
    store: TeacherPortalStore,
    label: String,
    onDone: () -> Unit,
    task: TeacherHomeworkTaskDto,
    student: TeacherHomeworkStudentDto,
) {
    // The label, the block and onDone go straight to the store's run, which decides when onDone is
    // called.
    store.run(label, { HomeworkReviewFlagged(store, task, student)() }, onDone)
}

// Returns one student's submission of a homework task.
private fun homeworkTaskCardAction2(
    store: TeacherPortalStore,
    label: String,
    onDone: () -> Unit,
    task: TeacherHomeworkTaskDto,
    student: TeacherHomeworkStudentDto,
) {
    store.run(label, { HomeworkReviewUnflagged(store, task, student)() }, onDone)
}
