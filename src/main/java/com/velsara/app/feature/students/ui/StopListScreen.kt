/*
 * Shows the stop list of students from StudentsRepository, lets editors add an entry or change its
 * reason in a form sheet, and lets them delete one after a confirm dialog. StopListScreen owns the
 * loaded rows, the filters and which sheet or dialog is open. Refresh, save and delete all reload
 * through the same path: they increment a counter that the loading effect is keyed on. The search
 * text filters the loaded rows locally, while the inactive checkbox triggers a new fetch.
 * StopListEntrySheet gets the entry to edit, or one with id 0 for a new entry, and reports success
 * through onSaved.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.DzAmber
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.feature.students.data.StopListItem
import com.velsara.app.feature.students.data.StudentSearchOption
import com.velsara.app.feature.students.data.StudentsRepository

/**
 * Each icon lambda here is created once at file level, so call sites reuse the same instance
 * across recompositions.
 */
internal val stopListRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = "Täzele", tint = dzNavy)
}

internal val stopListAddIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Goş", tint = dzRed)
}

/**
 * The LazyItemScope receiver lets this be passed directly as the content block of a lazy list
 * item.
 */
private val stopListEmptyState: @Composable LazyItemScope.() -> Unit = {
    DzEmptyState("Sanaw boş")
}

internal val stopListEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = "Üýtget", tint = dzOrange)
}

internal val stopListDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Poz", tint = dzRed)
}

@Composable
fun StopListScreen(
    repository: StudentsRepository,
    canEdit: Boolean,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit
) {
    val scope = rememberCoroutineScope()
    var rows by remember { mutableStateOf<List<StopListItem>>(emptyList()) }
    var includeInactive by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Only its changes matter: each increment restarts the loading effect below, so it acts as a
    // reload trigger and its value is never read.
    val retryKeyState = remember { mutableStateOf(0) }
    var retryKey by retryKeyState
    val selectedEntryState = remember { mutableStateOf<StopListItem?>(null) }
    var selectedEntry by selectedEntryState
    val confirmDelState = remember { mutableStateOf<StopListItem?>(null) }
    var confirmDel by confirmDelState

    // Runs on first composition and again when includeInactive or retryKey changes; a new run
    // cancels one still in progress. On failure the previous rows are kept and only the error text
    // is set.
    LaunchedEffect(includeInactive, retryKey) {
        loading = true
        error = null
        repository.getStopList(includeInactive)
            .onSuccess { rows = it }
            .onFailure { error = it.message ?: "Sanaw ýüklenmedi" }
        // Reached after either outcome, so the spinner always clears when a fetch completes.
        loading = false
    }

    // A blank query keeps every row. Otherwise a row matches if any of the five text fields
    // contains the trimmed query, ignoring case, so "  ali " matches a student name "Alina". Null
    // fields count as no match through the == true test.
    val q = query.trim()
    val filtered = rows.filter { r ->
        q.isEmpty() || listOf(r.studentName, r.mobilePhone, r.phone2, r.parentName, r.reason)
            .any { it?.contains(q, ignoreCase = true) == true }
    }

    Scaffold(
        topBar = {
            DzTopBar(title = "Stop list", subtitle = "${filtered.size} okuwçy", onBack = onBack) {
                IconButton(onClick = { retryKey++ }, content = stopListRefreshIcon)
                if (canEdit) {
                    // An item with id 0 marks a new entry; the sheet treats only ids above zero as
                    // edits.
                    IconButton(onClick = { selectedEntry = StopListItem(id = 0) }, content = stopListAddIcon)
                }
                // The export takes the filtered list from this composition, so it holds exactly
                // the rows currently on screen.
                DzOverflowMenu(
                    items = listOf(
                        dzExcelAction(scope, "Stop_list", "Stop list", filtered) {
                            col("Okuwçy") { it.studentName }
                            col("Doglan senesi") { it.birthDate }
                            col("Telefon") { it.mobilePhone }
                            col("Ene-atasy") { it.parentName }
                            col("Sebäbi") { it.reason }
                            col("Goşulan") { it.createdAt }
                            col("Kim goşdy") { it.createdBy }
                        }
                    )
                )
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item(key = "filters") {
                    DzCard {
                        DzSearchField(query, { query = it })
                        DzCheckboxRow("Aýrylanlary hem görkez", includeInactive, { includeInactive = it })
                    }
                }
                // The error card appears only when nothing is loaded. If a reload fails while old
                // rows exist, those rows stay visible and no error is shown. The empty card waits
                // until loading ends, so it does not flash during a fetch.
                if (error != null && rows.isEmpty()) {
                    item(key = "err") { DzErrorState(error!!, onRetry = { retryKey++ }) }
                } else if (!loading && filtered.isEmpty()) {
                    item(key = "empty") { DzEmptyState("Stop list boş.", icon = Icons.Default.Groups) }
                }
                // Rows are keyed by id, and LazyColumn needs these keys to be distinct.
                // Each card shows the entry with its activate, edit and delete actions; a tap opens the student.
                val block = StopListItemBlock(
                    filtered, { onNavigate(AppRoute.StudentDetail(it.studentId)) }, canEdit, scope, repository,
                    retryKeyState, selectedEntryState, confirmDelState,
                )
                items(filtered.size, key = { filtered[it].id }) { block(this, it) }
            }
            // Drawn after the list inside the Box, so the spinner sits on top of the rows instead
            // of replacing them.
            if (loading) DzLoadingBox()
        }
    }

    // The sheet stays while selectedEntry is set. Dismissing only closes it, while saving also
    // closes it and triggers a reload.
    selectedEntry?.let { entry ->
        StopListEntrySheet(
            entry = entry,
            repository = repository,
            onDismiss = { selectedEntry = null },
            onSaved = {
                selectedEntry = null
                retryKey++
            }
        )
    }

    // The dialog closes before the delete call returns. The list reloads only if the delete
    // succeeds.
    confirmDel?.let { d ->
        DzConfirmDialog(
            title = "Tassykla",
            message = "${d.studentName.orEmpty()} stop listden pozulsynmy?",
            onConfirm = {
                confirmDel = null
                scope.launch { stopListDelete(repository, d, retryKeyState) }
            },
            onDismiss = { confirmDel = null }
        )
    }
}

@Composable
private fun StopListEntrySheet(
    entry: StopListItem,
    repository: StudentsRepository,
    onDismiss: () -> Unit,
    onSaved: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Follows the id-0 convention from the screen: a positive id means an existing entry whose
    // reason is being edited.
    val isEdit = entry.id > 0
    // These states are seeded from entry once, when the sheet enters composition. The screen
    // removes the sheet when it closes, so each opening starts from the entry passed in.
    val studentIdState = remember { mutableStateOf<Int?>(entry.studentId) }
    var studentId by studentIdState
    var studentName by remember { mutableStateOf(entry.studentName.orEmpty()) }
    val reasonState = remember { mutableStateOf(entry.reason.orEmpty()) }
    var reason by reasonState
    var studentQuery by remember { mutableStateOf("") }
    var candidates by remember { mutableStateOf<List<StudentSearchOption>>(emptyList()) }
    // Saving needs a chosen student, which a new entry only has after a candidate is picked.
    val canSave = (studentId ?: 0) > 0
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState

    // Every keystroke restarts this effect and cancels any pending delay. Only a query left
    // unchanged for 300 ms reaches the repository. Queries shorter than 2 characters clear the
    // candidates at once, without waiting.
    LaunchedEffect(studentQuery) {
        val q = studentQuery.trim()
        when {
            q.length < 2 -> candidates = emptyList()
            else -> {
                // Debounce typing before searching
                delay(300)
                repository.searchStudentOptions(q).onSuccess { candidates = it }
            }
        }
    }

    DzFormSheet(
        title = if (isEdit) "Stop list ýazgysyny üýtget" else "Stop liste goş",
        onDismiss = onDismiss,
        onSubmit = {
            busy = true
            // An edit keeps the entry's student and changes the reason. On failure the sheet stays
            // open with its inputs so the user can resubmit.
            scope.launch { saveStopListEntry(isEdit, repository, entry, studentIdState, reasonState, onSaved, busyState) }
        },
        isSubmitting = busy,
        canSubmit = canSave,
        showDelete = false
    ) {
        // With a student chosen, the search field is replaced by the name. The "Aýyr" link resets
        // the id to 0, which brings the search back; it is offered only when adding.
        if ((studentId ?: 0) > 0) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(studentName, modifier = Modifier.weight(1f), color = DzTeal, fontWeight = FontWeight.Bold)
                if (!isEdit) {
                    Text(
                        text = "Aýyr",
                        color = DzRed,
                        fontSize = 13.sp,
                        modifier = Modifier.clickable { studentId = 0; studentName = "" }
                    )
                }
            }
        } else {
            DzSearchField(
                query = studentQuery,
                onQueryChange = { studentQuery = it },
                hint = "Okuwçy: familiýa, ady ýa-da telefon"
            )
            // At most eight candidates are listed. The phone is appended only when it is not
            // blank, so label "A" with phone "123" shows "A · 123", and with no phone it shows
            // just "A".
            candidates.take(8).forEach { opt ->
                Text(
                    text = opt.label + opt.phone?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty(),
                    color = DzNavy,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Picking a candidate sets a positive id, which enables saving and
                            // switches the form to the chosen-student branch. Clearing the query
                            // and candidates means a later reset starts from an empty search.
                            studentId = opt.id
                            studentName = opt.label
                            studentQuery = ""
                            candidates = emptyList()
                        }
                        .padding(vertical = 6.dp)
                )
            }
        }
        // The reason field appears in both modes and may be left empty.
        DzInput(
            value = reason,
            onValueChange = { reason = it },
            label = "Sebäbi",
            singleLine = false,
            maxLines = 4
        )
    }
}
