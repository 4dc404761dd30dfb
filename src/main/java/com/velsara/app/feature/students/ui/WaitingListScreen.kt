/*
 * Shows the waiting list filtered by subject, shift and branch, and lets managers add or edit
 * entries, delete them, and move one into a class. WaitingListScreen owns the rows, the lookups
 * for the pickers, the three filter ids and a reload counter. The list effect is keyed on the
 * filters and the counter. The entry and transfer sheets reload by bumping the counter on success,
 * and the delete helper receives it. WaitingEntrySheet saves either a picked existing student or a
 * typed name. WaitingTransferSheet offers fitting classes and runs a stop-list check before
 * doTransfer moves the entry.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.stoplist.StopListConfirmDialog
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.students.data.OptionItem
import com.velsara.app.feature.students.data.StudentSearchOption
import com.velsara.app.feature.students.data.StudentsRepository
import com.velsara.app.feature.students.data.WaitingCandidateClass
import com.velsara.app.feature.students.data.WaitingListItem
import com.velsara.app.feature.students.data.WaitingListLookups
import com.velsara.app.feature.students.data.WaitingSubjectOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val waitingRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = "Täzele", tint = dzNavy)
}

private val waitingAddIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Goş", tint = dzTeal)
}

private val waitingEmptyState: @Composable LazyItemScope.() -> Unit = {
    DzEmptyState("Sanaw boş")
}

private val waitingEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = "Üýtget", tint = dzOrange)
}

private val waitingDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Aýyr", tint = dzRed)
}

/**
 * Index 0 holds day 1, so daysLabel looks up a number d at d - 1. For example, "1, 3,x,9" gives
 * "Duş, Çar": " 3" is trimmed, "x" is not a number, and 9 has no name.
 */
private val weekDayNames = listOf("Duş", "Siş", "Çar", "Pen", "Ann", "Şen", "Ýek")

/** "1,3,5" (Monday = 1) as "Duş, Çar, Ann"; "—" when no day is given. Unknown numbers are left out. */
internal fun daysLabel(weekDays: String?): String =
    weekDays.orEmpty().split(',').mapNotNull { it.trim().toIntOrNull()?.let { d -> weekDayNames.getOrNull(d - 1) } }
        .joinToString(", ").ifEmpty { "—" }

/** Moves [entry] into the chosen class; the sheet closes through [onDone] once the server confirms. */
internal fun doTransfer(
    scope: CoroutineScope,
    classId: MutableState<Int?>,
    transferring: MutableState<Boolean>,
    repository: StudentsRepository,
    entry: WaitingListItem,
    onDone: () -> Unit,
) {
    // With no class chosen, the call does nothing and the busy flag stays as it was.
    val cid = classId.value ?: return
    // Set before the launch and cleared after either outcome; on success it is cleared only after
    // onDone has run.
    transferring.value = true
    scope.launch {
        repository.transferWaitingEntry(entry.id, cid)
            .onSuccess { DzMessenger.show("${entry.fullName.orEmpty()} → ${it.className.orEmpty()}"); onDone() }
            .onFailure { DzMessenger.error(it) }
        transferring.value = false
    }
}

/** The waiting list, filtered by subject, shift and branch, with add, edit, delete and move-into-a-class. */
@Composable
fun WaitingListScreen(
    repository: StudentsRepository,
    canManage: Boolean,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var rows by remember { mutableStateOf<List<WaitingListItem>>(emptyList()) }
    // Starts from WaitingListLookups() and is replaced only when a lookup fetch succeeds.
    var lookups by remember { mutableStateOf(WaitingListLookups()) }
    // A null filter id means no filter. Clearing a picker sets it back to null, which refetches
    // the list.
    var subjectId by remember { mutableStateOf<Int?>(null) }
    var shiftId by remember { mutableStateOf<Int?>(null) }
    var branchId by remember { mutableStateOf<Int?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped by refresh, retry, and successful saves and transfers; each bump reruns both the
    // lookups and the list fetch.
    val reloadKey = remember { mutableStateOf(0) }
    // Each of the three targets opens its own sheet or dialog while it is non-null.
    val transferTarget = remember { mutableStateOf<WaitingListItem?>(null) }
    val editTarget = remember { mutableStateOf<WaitingListItem?>(null) }
    val deleteTarget = remember { mutableStateOf<WaitingListItem?>(null) }

    // A lookup failure only shows a message and keeps the previous lookups.
    LaunchedEffect(reloadKey.value) { repository.getWaitingLookups().onSuccess { lookups = it }.onFailure { DzMessenger.error(it) } }
    // Reruns whenever a filter or the counter changes, cancelling any fetch still running.
    LaunchedEffect(subjectId, shiftId, branchId, reloadKey.value) {
        loading = true
        error = null
        // A failure clears the rows, so the error card below always shows for it rather than stale
        // entries.
        repository.getWaitingList(subjectId, shiftId, branchId)
            .onSuccess { rows = it }
            .onFailure { rows = emptyList(); error = it.message ?: "Sanaw ýüklenmedi" }
        loading = false
    }

    Scaffold(topBar = {
        DzTopBar(title = "Garaşylýanlar sanawy", subtitle = "${rows.size} adam", onBack = onBack) {
            IconButton(onClick = { reloadKey.value++ }, content = waitingRefreshIcon)
            // Opens the entry sheet with a blank item of id 0, which the sheet's title treats as a
            // new entry.
            if (canManage) IconButton(onClick = { editTarget.value = WaitingListItem(id = 0) }, content = waitingAddIcon)
        }
    }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item(key = "filters") {
                    DzCard {
                        DzSelect(label = "Ders", options = lookups.subjects, selected = lookups.subjects.firstOrNull { it.id == subjectId },
                            onSelect = { subjectId = it.id }, optionLabel = { it.display }, onClear = { subjectId = null })
                        DzSelect(label = "Smena", options = lookups.shifts, selected = lookups.shifts.firstOrNull { it.id == shiftId },
                            onSelect = { shiftId = it.id }, optionLabel = { it.display }, onClear = { shiftId = null })
                        DzSelect(label = "Şahamça", options = lookups.branches, selected = lookups.branches.firstOrNull { it.id == branchId },
                            onSelect = { branchId = it.id }, optionLabel = { it.display }, onClear = { branchId = null })
                    }
                }
                val err = error
                // The empty card waits for loading to end, so it does not show during a fetch.
                if (err != null && rows.isEmpty()) item(key = "err") { DzErrorState(err, onRetry = { reloadKey.value++ }) }
                else if (!loading && rows.isEmpty()) item(key = "empty", content = waitingEmptyState)
                // The row callback opens the student detail, and the three target states are
                // passed in for the row actions.
                waitingListItems(rows, { onNavigate(AppRoute.StudentDetail(it)) }, canManage, transferTarget, editTarget, deleteTarget)
            }
            if (loading) DzLoadingBox()
        }
    }

    // Saving closes the sheet and reloads the list; dismissing only closes it.
    editTarget.value?.let { entry ->
        WaitingEntrySheet(entry, lookups, repository, onDismiss = { editTarget.value = null }, onSaved = {
            editTarget.value = null
            reloadKey.value++
        })
    }
    // A finished transfer closes the sheet and reloads the list.
    transferTarget.value?.let { entry ->
        WaitingTransferSheet(entry, repository, onDismiss = { transferTarget.value = null }, onDone = {
            transferTarget.value = null
            reloadKey.value++
        })
    }
    // The dialog is cleared before the delete starts, and waitingListDelete receives the reload
    // counter.
    deleteTarget.value?.let { entry ->
        DzConfirmDialog(
            title = "Tassykla",
            message = "${entry.fullName.orEmpty()} sanawdan pozulsynmy?",
            onConfirm = {
                deleteTarget.value = null
                scope.launch { waitingListDelete(repository, entry, reloadKey) }
            },
            onDismiss = { deleteTarget.value = null },
        )
    }
}

/** Adds a new entry (id 0) or edits one: an existing student picked by search, or a name and phone. */
@Composable
private fun WaitingEntrySheet(
    entry: WaitingListItem,
    lookups: WaitingListLookups,
    repository: StudentsRepository,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // All fields are copied from entry when the sheet first composes and are then edited locally;
    // nothing is written back until the save.
    val studentId = remember { mutableStateOf(entry.studentId) }
    val fullName = remember { mutableStateOf(entry.fullName.orEmpty()) }
    val phone = remember { mutableStateOf(entry.phone.orEmpty()) }
    val subjectId = remember { mutableStateOf(entry.subjectId) }
    val shiftId = remember { mutableStateOf(entry.shiftId) }
    val branchId = remember { mutableStateOf(entry.branchId) }
    val weekDays = remember { mutableStateOf(entry.weekDays.orEmpty()) }
    val note = remember { mutableStateOf(entry.note.orEmpty()) }
    val saving = remember { mutableStateOf(false) }
    // Filled by the stop-list check after a student is picked, and emptied when the pick is
    // cleared; any non-blank text shows the alert.
    val stopWarning = remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    var candidates by remember { mutableStateOf<List<StudentSearchOption>>(emptyList()) }

    // Each keystroke restarts the effect. Fewer than 2 characters after trimming clears the
    // candidates at once; otherwise the search waits 300 ms, so only a query the user has paused
    // on is sent.
    LaunchedEffect(query) {
        if (query.trim().length < 2) { candidates = emptyList(); return@LaunchedEffect }
        delay(300)
        repository.searchStudentOptions(query.trim()).onSuccess { candidates = it }
    }

    // Submit needs either a picked student or a non-blank name.
    DzFormSheet(
        title = if (entry.id > 0) "Ýazgyny üýtget" else "Garaşylýanlara goş",
        onDismiss = onDismiss,
        onSubmit = {
            saving.value = true
            scope.launch {
                waitingEntrySave(repository, entry, studentId, fullName, phone, subjectId, shiftId, branchId, weekDays, note, onSaved, saving)
            }
            Unit
        },
        isSubmitting = saving.value,
        canSubmit = studentId.value != null || fullName.value.isNotBlank(),
    ) {
        if (stopWarning.value.isNotBlank()) DzAlert(message = stopWarning.value, type = AlertType.ERROR, title = "Stop list")
        if (studentId.value != null) {
            // Tapping the picked name clears the pick and the warning but keeps the name, so the
            // name field that reappears is already filled.
            Text(fullName.value, color = dzTeal, modifier = Modifier.fillMaxWidth().clickable {
                studentId.value = null
                stopWarning.value = ""
            })
        } else {
            DzSearchField(query, { query = it }, hint = "Bar bolan okuwçy: ady ýa-da telefony")
            // At most eight candidates are listed.
            candidates.take(8).forEach { opt ->
                Text(opt.label, color = dzNavy, fontSize = 13.sp, modifier = Modifier.fillMaxWidth().clickable {
                    studentId.value = opt.id
                    fullName.value = opt.label
                    // Picking copies the candidate's phone over whatever was typed, and a
                    // candidate with no phone empties the field.
                    phone.value = opt.phone.orEmpty()
                    query = ""
                    candidates = emptyList()
                    // The stop-list check runs in the background with stopWarning passed in; the
                    // alert above appears whenever that text is non-blank.
                    scope.launch { waitingEntryStopWarning(repository, opt, stopWarning) }
                }.padding(vertical = 6.dp))
            }
            // Without a pick, the name is typed freely, and a non-blank name alone is enough to
            // save.
            DzInput(fullName.value, { fullName.value = it }, label = "Ady we familiýasy")
        }
        DzInput(phone.value, { phone.value = it }, label = "Telefon")
        DzSelect(label = "Ders", options = lookups.subjects, selected = lookups.subjects.firstOrNull { it.id == subjectId.value },
            onSelect = { subjectId.value = it.id }, optionLabel = { it.display })
        DzSelect(label = "Smena", options = lookups.shifts, selected = lookups.shifts.firstOrNull { it.id == shiftId.value },
            onSelect = { shiftId.value = it.id }, optionLabel = { it.display })
        DzSelect(label = "Şahamça", options = lookups.branches, selected = lookups.branches.firstOrNull { it.id == branchId.value },
            onSelect = { branchId.value = it.id }, optionLabel = { it.display })
        // Free text. daysLabel later reads it by splitting on commas, and leaves out parts that
        // are not day numbers 1 to 7.
        DzInput(weekDays.value, { weekDays.value = it }, label = "Günler (1-7, mysal: 1,3,5)")
        DzInput(note.value, { note.value = it }, label = "Bellik", singleLine = false)
    }
}

/** Lists the classes that fit the entry and moves it into the chosen one, after the stop-list check. */
@Composable
private fun WaitingTransferSheet(entry: WaitingListItem, repository: StudentsRepository, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var classes by remember { mutableStateOf<List<WaitingCandidateClass>>(emptyList()) }
    val classId = remember { mutableStateOf<Int?>(null) }
    val transferring = remember { mutableStateOf(false) }
    val stopMatches = remember { mutableStateOf<List<StopListMatch>>(emptyList()) }
    // Fetched once per entry. A failure shows a message and leaves the list empty, which shows the
    // no-match text.
    LaunchedEffect(entry.id) {
        repository.getWaitingCandidateClasses(entry.id).onSuccess { classes = it }.onFailure { DzMessenger.error(it) }
    }
    // Submit needs a picked class, but it does not transfer directly. transferSheetStopCheck
    // receives the stop-match state, and the dialog below decides whether doTransfer runs.
    DzFormSheet(
        title = "Topara geçir",
        onDismiss = onDismiss,
        onSubmit = {
            transferring.value = true
            scope.launch { transferSheetStopCheck(repository, entry, scope, classId, transferring, onDone, stopMatches) }
            Unit
        },
        isSubmitting = transferring.value,
        canSubmit = classId.value != null,
    ) {
        Text(entry.fullName.orEmpty(), color = dzNavy)
        if (classes.isEmpty()) Text("Laýyk topar ýok", color = dzNavy, fontSize = 13.sp)
        // Tapping a card picks it; the picked card gets a check mark and the teal colour.
        classes.forEach { c ->
            val picked = classId.value == c.id
            DzCard(onClick = { classId.value = c.id }) {
                Text((if (picked) "✓ " else "") + c.name, color = if (picked) dzTeal else dzNavy)
                // Null subject, shift and days are skipped. Capacity reads count over maximum,
                // with a dash when there is no maximum, so 12 students with no cap give "12/—".
                Text(listOfNotNull(c.subjectName, c.shiftName, c.classDays, "${c.studentCount}/${c.maxStudents ?: "—"}").joinToString(" · "),
                    fontSize = 12.sp, color = dzNavy)
            }
        }
    }
    // Continue clears the matches and calls doTransfer with the same picked class. Cancel clears
    // them and turns the busy flag off, leaving the sheet open.
    if (stopMatches.value.isNotEmpty()) {
        StopListConfirmDialog(
            matches = stopMatches.value,
            onContinue = {
                stopMatches.value = emptyList()
                doTransfer(scope, classId, transferring, repository, entry, onDone)
            },
            onCancel = {
                stopMatches.value = emptyList()
                transferring.value = false
            },
        )
    }
}

