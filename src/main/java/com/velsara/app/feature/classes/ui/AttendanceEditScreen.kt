/*
 * Shows a form for creating or editing one class attendance record, where each student has one
 * present/absent flag per lesson. A single load routine fetches either an existing record or a
 * fresh sheet, keeps the sheet as the source of permissions and labels, and copies its students
 * into a mutable state list. Taps on the toggles change that list directly, and the totals and
 * colours are recomputed from it on each recomposition. Saving converts the list into one request,
 * sends it to the create or update endpoint, and leaves the screen only on success.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.AttendanceSheetDto
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.SaveAttendanceLesson
import com.velsara.app.feature.classes.data.SaveAttendanceRequest
import com.velsara.app.feature.classes.data.SaveAttendanceStudent

import kotlinx.coroutines.launch

/**
 * Renders the screen and owns all of its state; classId is used only in create mode, and
 * attendanceId selects edit mode.
 */
@Composable
fun AttendanceEditScreen(
    classId: Int,
    attendanceId: Int?,
    repository: ClassesRepository,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Edit mode needs a positive id, so a null or 0 attendanceId opens the create flow instead.
    val isEdit = attendanceId != null && attendanceId > 0

    // Holds the last successfully loaded sheet and stays null until one arrives; the permission
    // flags and alerts below read from it.
    var sheet by remember { mutableStateOf<AttendanceSheetDto?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var isSaving by remember { mutableStateOf(false) }

    // Starts as today's date and is overwritten by the date of the loaded sheet when that date is
    // not blank.
    var date by remember { mutableStateOf(DzDates.todayIso()) }
    var lessonCount by remember { mutableStateOf(1) }
    var searchQuery by remember { mutableStateOf("") }

    // Holds the editable rows and is the only data sent by save(), whatever the search filter
    // currently shows.
    val students = remember { mutableStateListOf<EditableAttendance>() }

    // Incrementing this value restarts the LaunchedEffect keyed on it, which is how the retry
    // button reloads the screen.
    var reloadTrigger by remember { mutableStateOf(0) }

    // Fetches the record and replaces every row, so any unsaved toggles are lost on each call.
    suspend fun load(overrideDate: String? = null) {
        errorMessage = null
        // isEdit already guarantees that attendanceId is not null, and create mode passes an empty
        // string when no override date is given.
        val result = if (isEdit) repository.getAttendanceDetail(attendanceId!!)
                     else repository.initAttendance(classId, overrideDate.orEmpty())
        result.onSuccess { dto ->
            sheet = dto
            // Clamps the lesson count to 1..6, so 0 becomes 1 and 8 becomes 6. It is assigned
            // before the mapping below because the empty-lessons default reads it.
            lessonCount = dto.lessonCount.coerceIn(1, 6)
            // Keeps at most the first ten characters of the server date.
            if (dto.date.isNotBlank()) date = dto.date.take(10)
            // Clears the list before refilling it, so a reload never produces duplicate rows.
            students.clear()
            students.addAll(
                dto.students.map { s ->
                    val lessons = s.lessons.sortedBy { it.lessonIndex }.map { it.present }
                        .ifEmpty { List(lessonCount) { true } }
                    EditableAttendance(s.studentId, s.userName, s.notes, s.isExcused, lessons)
                }
            )
            // Passes the clamped lesson count to each row's resize after all rows have been built.
            students.forEach { it.resize(lessonCount) }
        }.onFailure { errorMessage = it.message ?: "Maglumatlar ýüklenmedi" }
        // Runs after both success and failure, so the spinner always ends.
        isLoading = false
    }

    // Runs once on first composition and again each time reloadTrigger changes.
    LaunchedEffect(reloadTrigger) { load() }

    // Only the create flow refetches the sheet for the newly picked date. In edit mode the new
    // date stays local until it is saved.
    fun onDateChange(newDate: String) {
        date = newDate
        if (!isEdit) scope.launch { load(newDate) }
    }

    val dto = sheet
    // Defaults to true while no sheet is loaded. Edit mode checks canEdit and create mode checks
    // canTakeAttendance.
    val canManage = when {
        isEdit -> dto?.canEdit ?: true
        else -> dto?.canTakeAttendance ?: true
    }
    // The edit-permission message takes priority over the server's permissionError, and a blank
    // permissionError counts as no reason.
    val blockedReason = when {
        isEdit && dto != null && !dto.canEdit -> "Bu gatnaşygy üýtgetmäge ygtyýaryňyz ýok."
        dto != null -> dto.permissionError?.takeIf { it.isNotBlank() }
        else -> null
    }
    // Saving is blocked without permission or when attendance for this class was already taken.
    val readOnly = !canManage || (!isEdit && (dto?.alreadyTaken == true))

    // Counts individual lesson flags, not students. Two students with [true, false] and [false,
    // false] give 1 present and 3 absent.
    val presentTotal = students.sumOf { s -> s.lessons.count { it } }
    val absentTotal = students.sumOf { s -> s.lessons.count { !it } }
    // A student counts as excused only when isExcused and allAbsent are both true.
    val excusedCount = students.count { it.isExcused && it.allAbsent }

    // Narrows only the displayed rows, matching student names case-insensitively. A blank query
    // shows everyone.
    val filtered = students.filter { searchQuery.isBlank() || it.userName.contains(searchQuery, ignoreCase = true) }

    fun save() {
        // Returns before isSaving is set, so a missing date never leaves the button in the loading
        // state.
        if (date.isBlank()) { DzMessenger.show("Senäni saýlaň"); return }
        isSaving = true
        val request = SaveAttendanceRequest(
            date = date,
            students = students.map { s ->
                SaveAttendanceStudent(
                    studentId = s.studentId, notes = s.notes, isExcused = s.isExcused,
                    lessons = s.lessons.mapIndexed { i, p -> SaveAttendanceLesson(i + 1, p) }
                )
            }
        )
        scope.launch {
            val result = if (isEdit) repository.updateAttendance(attendanceId!!, request)
                         else repository.createAttendance(classId, request)
            result.onSuccess { res ->
                val extra = if (res.smsCount > 0) " Gelmedikleriň ene-atasyna ${res.smsCount} SMS iberilýär." else ""
                DzMessenger.show((if (isEdit) "Gatnaşyk üstünlikli üýtgedildi!" else "Gatnaşyk üstünlikli ýatda saklanyldy!") + extra)
                // Leaves the screen only on success. After a failure the form and its edits stay
                // in place.
                onBack()
            }.onFailure { DzMessenger.show(it.message ?: "Gatnaşyk ýatda saklanmady") }
            // Reset after either outcome, including after onBack has run.
            isSaving = false
        }
    }

    // The top bar subtitle joins the non-blank class and teacher names and is left out when both
    // are blank.
    Scaffold(
        topBar = {
            val ttl = if (isEdit) "Gatnaşygy üýtgetmek" else "Täze gatnaşyk"
            val sub = listOfNotNull(dto?.className?.takeIf(String::isNotBlank), dto?.teacherName?.takeIf(String::isNotBlank))
                .joinToString(" • ").ifBlank { null }
            DzTopBar(title = ttl, subtitle = sub, onBack = onBack)
        },
        bottomBar = {
            if (dto != null) {
                // The totals and the save button are shown only after a sheet has loaded.
                Surface(color = androidx.compose.ui.graphics.Color.White, shadowElevation = 8.dp) {
                    Row(
                        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "✓ Bar: $presentTotal",
                                color = androidx.compose.ui.graphics.Color(0xFF16A34A),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                "✕ Ýok: $absentTotal${if (excusedCount > 0) " ($excusedCount sebäpli)" else ""}",
                                color = DzRed,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // Disabled when the screen is read-only, which covers a missing permission
                        // and a create-mode sheet already marked as taken.
                        DzButton(
                            text = "Ýatda sakla",
                            onClick = { save() },
                            enabled = !readOnly,
                            loading = isSaving
                        )
                    }
                }
            }
        }
    ) { padding ->
        when {
            // The branch order matters: loading comes first, and the error state appears only when
            // no sheet exists. A failed reload after a successful one keeps showing the old sheet.
            isLoading -> DzLoadingBox(modifier = Modifier.padding(padding))
            // Sets isLoading back to true before bumping the trigger, so the spinner replaces the
            // error while the retry runs.
            errorMessage != null && dto == null -> DzErrorState(errorMessage!!, modifier = Modifier.padding(padding)) { isLoading = true; reloadTrigger++ }
            dto != null -> LazyColumn(modifier = Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (blockedReason != null) item { DzAlert(blockedReason, type = AlertType.ERROR) }
                // The already-taken warning applies only to the create flow and falls back to a
                // fixed message when the server text is blank.
                if (!isEdit && dto.alreadyTaken) {
                    item { DzAlert(dto.alreadyTakenMessage?.takeIf(String::isNotBlank) ?: "Bu synp üçin eýýäm gatnaşyk girizilen!", type = AlertType.WARNING) }
                }
                if (dto.isSubstituteActive && !dto.substituteTeacherName.isNullOrBlank()) {
                    item { DzAlert("Bu synp üçin zamena mugallym (${dto.substituteTeacherName}) bellenen.", type = AlertType.INFO) }
                }
                item {
                    DzCard {
                        // Display-only field; its change handler ignores input.
                        DzInput(value = dto.teacherName ?: "", onValueChange = {}, label = "Mugallym", enabled = false)
                        Spacer(Modifier.height(10.dp))
                        // Date edits go through onDateChange, and the picker is disabled when the
                        // sheet forbids changing the date.
                        DzDatePicker(
                            label = "Sene",
                            value = date,
                            onValueChange = ::onDateChange,
                            required = true,
                            disableFuture = true,
                            enabled = dto.canEditDate
                        )
                        if (!dto.canEditDate) {
                            Text("Mugallymlar üçin sene awtomatiki şu gün diýlip petiklenen.", modifier = Modifier.padding(top = 4.dp), color = DzMuted, fontSize = 11.sp)
                        }
                        Spacer(Modifier.height(10.dp))
                        // Shows the clamped lesson count as read-only text, so the count cannot be
                        // changed from this screen.
                        DzInput(
                            value = "$lessonCount sagat",
                            onValueChange = {},
                            label = "Sapak sany",
                            enabled = false
                        )
                        Text("Toparyň meýilnamasy boýunça bellenen.", modifier = Modifier.padding(top = 4.dp), color = DzMuted, fontSize = 11.sp)
                    }
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Talyplar (${students.size})", modifier = Modifier.weight(1f), color = DzNavy, fontWeight = FontWeight.Bold)
                        // These buttons set every lesson of every student, including students
                        // hidden by the search filter.
                        TextButton(onClick = { students.forEach { s -> s.lessons.indices.forEach { s.lessons[it] = true } } }, enabled = canManage) { Text("Hemmesi ähli") }
                        TextButton(onClick = { students.forEach { s -> s.lessons.indices.forEach { s.lessons[it] = false } } }, enabled = canManage) { Text("Hemmesi gaýtalanok") }
                    }
                }
                // The search field appears only for more than five students. Any query entered
                // earlier still filters the rows.
                if (students.size > 5) item { DzSearchField(value = searchQuery, onValueChange = { searchQuery = it }, placeholder = "Talyp ady boýunça gözle...") }
                if (students.isEmpty()) item { Text("Talyp ýok") }
                // Rows are keyed by studentId, so each student id must be unique within the list
                // for the lazy column.
                itemsIndexed(filtered, key = { _, st -> st.studentId }) { _, student ->
                    DzCard {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(student.userName, fontWeight = FontWeight.Bold, color = DzNavy)
                            if (student.isExcused && student.allAbsent) {
                                Text(
                                    "SEBÄPLI",
                                    color = androidx.compose.ui.graphics.Color(0xFF027A48),
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(Modifier.height(8.dp))
                            // Numbers the lessons from 1; a student with an empty lesson list gets
                            // no rows.
                            for (lessonIdx in 1..student.lessons.size) {
                                // Reads the flag for the 0-based index and treats an out-of-range
                                // index as present.
                                val present = student.lessons.getOrElse(lessonIdx - 1) { true }
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .padding(top = 4.dp)
                                            .size(26.dp)
                                            .background(
                                                when {
                                                    // Colour priority is present first, then excused,
                                                    // then absent, so an excused student's attended
                                                    // lesson still shows as present.
                                                    present -> androidx.compose.ui.graphics.Color(0xFFDCEFE3)
                                                    student.isExcused -> androidx.compose.ui.graphics.Color(0xFFFFEDC7)
                                                    else -> androidx.compose.ui.graphics.Color(0xFFFFDDDD)
                                                },
                                                androidx.compose.foundation.shape.RoundedCornerShape(6.dp)
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            lessonIdx.toString(),
                                            color = when {
                                                present -> androidx.compose.ui.graphics.Color(0xFF2E7D32)
                                                student.isExcused -> androidx.compose.ui.graphics.Color(0xFFB54708)
                                                else -> DzRed
                                            },
                                            fontSize = 11.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                    // Tapping flips only this lesson's entry at index lessonIdx -
                                    // 1 and is ignored when canManage is false.
                                    PresenceToggle(
                                        present = present,
                                        enabled = canManage,
                                        modifier = Modifier.weight(1f),
                                        label = when {
                                            present -> "GELDI"
                                            student.isExcused -> "SEBÄPLI ÝOK ↓"
                                            else -> "ÝOK ↓"
                                        },
                                        excused = student.isExcused
                                    ) { student.lessons[lessonIdx - 1] = !present }
                                    if (lessonIdx < student.lessons.size) Spacer(Modifier.height(0.dp))
                                }
                            }
                        }
                    }
                }
                // Adds extra space after the last card.
                item { Spacer(Modifier.height(80.dp)) }
            }
        }
    }
}

/**
 * Draws one tappable presence pill. The caller supplies the label and the flip action, and
 * present, excused and enabled only decide its colours and whether it responds to taps.
 */
@Composable
fun PresenceToggle(present: Boolean, enabled: Boolean, label: String, modifier: Modifier = Modifier, excused: Boolean = false, onToggle: () -> Unit) {
    // Uses the same present > excused > absent priority as the lesson number badge, so the pill
    // and the badge always agree.
    val (bg, fg) = when {
        present -> androidx.compose.ui.graphics.Color(0xFFDCFCE7) to androidx.compose.ui.graphics.Color(0xFF15803D)
        excused -> androidx.compose.ui.graphics.Color(0xFFFEF3C7) to androidx.compose.ui.graphics.Color(0xFFB45309)
        else -> androidx.compose.ui.graphics.Color(0xFFFEE2E2) to androidx.compose.ui.graphics.Color(0xFFB91C1C)
    }
    // When enabled is false the Surface ignores clicks, so onToggle never runs.
    Surface(
        onClick = onToggle,
        modifier = modifier.padding(top = 4.dp),
        enabled = enabled,
        shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
        color = bg,
        border = androidx.compose.foundation.BorderStroke(1.dp, fg.copy(alpha = 0.3f))
    ) {
        Text(label, modifier = Modifier.padding(vertical = 10.dp), color = fg, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}
