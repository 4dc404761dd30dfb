/*
 * Lists students page by page from StudentsRepository, with a debounced search, delete and enroll
 * actions, an Excel export, and two bulk sheets: one creates parent accounts, the other sends
 * password SMS. StudentsScreen owns all state as MutableState objects and hands them to plain
 * functions. loadStudents fetches a page, either resetting to page 1 or appending, and
 * loadMoreIfNeeded raises the page number and starts an append when the list nears its end.
 * EnrollSheet and BulkPasswordSmsSheet pick a stage and then load its classes. Enrolling ends with
 * a first-page reload, while the parent sheet ends by opening the parents screen.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.stoplist.StopList
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzSwitch
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTextField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.OnNearEnd
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.UiTokens
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.parent.data.BulkCreateParentsResponseDto
import com.velsara.app.feature.parent.data.CurrentNextStageDto
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.students.data.BulkPasswordSmsResponse
import com.velsara.app.feature.students.data.StageClassItem
import com.velsara.app.feature.students.data.StageRef
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

internal val studentsBulkParentsIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.FamilyRestroom,
        contentDescription = L.bulkCreateParentsBtn,
        tint = dzTeal
    )
}

internal val studentsBulkPasswordIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Key,
        contentDescription = L.bulkPasswordSms,
        tint = dzTeal
    )
}

internal val studentsAddStudentIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Täze talyp goşmak")
}

/**
 * Footer row shown under the list while a later page loads.
 */
internal val studentsLoadingIndicator: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp), color = dzTeal)
    }
}

@Composable
fun StudentsScreen(
    repository: StudentsRepository,
    sessionRepo: SessionRepository,
    onNavigate: (AppRoute) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // Holds the loaded pages in order. loadStudents clears it on a reset and appends later pages,
    // skipping ids it already holds.
    val students = remember { mutableStateListOf<StudentItem>() }
    // The server's total for the current search, not the list size. Paging stops once the list
    // reaches it, and the top bar shows it.
    val total = remember { mutableStateOf(0) }
    // Number of the last page requested. loadMoreIfNeeded raises it before each append;
    // loadStudents sets it to 1 on a reset and lowers it again when an append fails.
    val page = remember { mutableStateOf(1) }
    // True during a first-page load. The content then shows only the spinner, and loadMoreIfNeeded
    // refuses to page.
    val isLoading = remember { mutableStateOf(true) }
    // True while a later page loads. It shows the footer spinner and blocks a second append.
    val isLoadingMore = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val search = remember { mutableStateOf("") }
    // Bumped by the retry button and by a finished enrollment; each bump reloads the first page.
    val refreshKey = remember { mutableStateOf(0) }
    // A non-null value opens the delete dialog; it is cleared on both confirm and dismiss.
    val studentToDelete = remember { mutableStateOf<StudentItem?>(null) }
    // A non-null value opens the enroll sheet for that student.
    val studentToEnroll = remember { mutableStateOf<StudentItem?>(null) }
    // Shows the bulk password SMS sheet.
    val showBulkPassword = remember { mutableStateOf(false) }
    // Shows the bulk-create-parents sheet.
    val showBulkParents = remember { mutableStateOf(false) }

    // Reloads the first page; typed searches are debounced first.
    LaunchedEffect(search.value, refreshKey.value) {
        // A non-empty search waits 400 ms first. Each keystroke restarts the effect and cancels
        // the wait, so only a query left alone for 400 ms is fetched, and clearing the field
        // reloads at once. A refreshKey bump while a search is present also waits.
        if (search.value.length > 0) delay(400L)
        loadStudents(
            repository,
            isLoading,
            page,
            isLoadingMore,
            errorMessage,
            search,
            students,
            total,
            reset = true,
        )
    }

    val listState = rememberLazyListState()
    // Every call goes through loadMoreIfNeeded, whose guard turns a call made while loading, or
    // with every row already loaded, into a no-op.
    val onNearEnd = {
        loadMoreIfNeeded(
            students,
            scope,
            isLoading,
            isLoadingMore,
            total,
            page,
            repository,
            errorMessage,
            search,
        )
    }
    listState.OnNearEnd(onLoadMore = onNearEnd)

    // The last two top-bar arguments land in the parameters named searchOpenState and
    // dialogOpenState. As a result, the parents icon opens the bulk-parents sheet and the key icon
    // opens the bulk password sheet.
    Scaffold(
        topBar = { StudentsTopBar(isLoading, total, sessionRepo, scope, students, showBulkParents, showBulkPassword) },
        floatingActionButton = { StudentsFab(sessionRepo, onNavigate) },
    ) { paddingValues ->
        StudentsScreenContent(
            padding = paddingValues,
            students = students,
            state = listState,
            onNavigate = onNavigate,
            session = sessionRepo,
            uriHandler = uriHandler,
            searchQuery = search,
            loading = isLoading,
            error = errorMessage,
            tick = refreshKey,
            selectedStudent = studentToDelete,
            editedStudent = studentToEnroll,
            footerShown = isLoadingMore,
        )
    }

    // Delete-confirm dialog, shown once a student has been picked for deletion.
    studentToDelete.value?.let { item ->
        DzConfirmDialog(
            "Duýduryş",
            "\"${item.fullName}\" talyby pozmak isleýärsiňizmi?",
            onConfirm = {
                onDeleteConfirmed(scope, studentToDelete, repository, item, students, total)
            },
            onDismiss = { studentToDelete.value = null },
        )
    }

    // On done, the sheet closes and then refreshKey is bumped, which reloads the first page.
    studentToEnroll.value?.let { student ->
        EnrollSheet(
            item = student,
            repository = repository,
            onDismiss = { studentToEnroll.value = null },
            onDone = {
                studentToEnroll.value = null
                refreshKey.value = refreshKey.value + 1
            },
        )
    }

    // Closed only by its dismiss action; sending does not reload the list.
    if (showBulkPassword.value) {
        BulkPasswordSmsSheet(
            repository = repository,
            onDismiss = { showBulkPassword.value = false },
        )
    }

    // Finishing closes the sheet and navigates to the parents screen instead of reloading the
    // list.
    if (showBulkParents.value) {
        BulkCreateParentsSheet(
            onDismiss = { showBulkParents.value = false },
            onDone = {
                showBulkParents.value = false
                onNavigate(AppRoute.ParentsManage)
            },
        )
    }
}

/**
 * Each helper below reads or writes the value of the state it is given. The states stay owned by
 * StudentsScreen's remember calls, so a write made here from a coroutine still recomposes that
 * screen.
 */
private fun getTotal(state: MutableState<Int>): Int = state.value
fun setTotal(state: MutableState<Int>, value: Int) { state.value = value }
private fun getPage(state: MutableState<Int>): Int = state.value
private fun setPage(state: MutableState<Int>, value: Int) { state.value = value }
private fun isLoading(state: MutableState<Boolean>): Boolean = state.value
private fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isLoadingMore(state: MutableState<Boolean>): Boolean = state.value
private fun setLoadingMore(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getError(state: MutableState<String?>): String? = state.value
private fun getSearch(state: MutableState<String>): String = state.value
private fun getPageSize(state: MutableState<Int>): Int = state.value
private fun setPageSize(state: MutableState<Int>, value: Int) { state.value = value }
private fun getSelectedStudent(state: MutableState<StudentItem?>): StudentItem? = state.value
private fun getPendingStudent(state: MutableState<StudentItem?>): StudentItem? = state.value
private fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setDialogOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isSearchOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setSearchOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// reset reloads from the first page; otherwise the current page is appended
suspend fun loadStudents(
    repository: StudentsRepository, loadingState: MutableState<Boolean>, pageState: MutableState<Int>, loadingMoreState: MutableState<Boolean>, errorState: MutableState<String?>,
    searchState: MutableState<String>, list: SnapshotStateList<StudentItem>, totalState: MutableState<Int>, reset: Boolean
) {
    // A reset sets the loading flag and page 1 before the request. An append only raises its own
    // flag, because loadMoreIfNeeded has already moved the page on.
    if (reset) { setLoading(loadingState, true); setPage(pageState, 1) } else setLoadingMore(loadingMoreState, true)
    // Clears the error at the start of any load, so a successful retry removes the error state.
    setError(errorState, null)
    // The page and search this request was made for; an append whose list was reset meanwhile is
    // dropped.
    val requestedPage = getPage(pageState)
    val requestedSearch = getSearch(searchState)
    repository.getStudents(requestedPage, search = requestedSearch).onSuccess { res ->
        if (!reset && (getPage(pageState) != requestedPage || getSearch(searchState) != requestedSearch)) return@onSuccess
        // The list is cleared only once the first page has arrived, so old rows are not removed
        // before the reply.
        if (reset) list.clear()
        // Ids already in the list are skipped, which keeps the id keys of the LazyColumn distinct
        // even if a page repeats rows.
        val existing = list.map { it.id }.toHashSet()
        list.addAll(res.items.filter { it.id !in existing })
        // total is taken from every successful reply, so it follows the server as pages arrive.
        setTotal(totalState, res.total)
    }.onFailure {
        // A failed reset sets the error text, which the content shows in place of any rows still
        // in the list. A failed append shows a message instead and leaves the rows alone.
        if (reset) setError(errorState, it.message ?: "Talyplar ýüklenmedi") else {
            // A failed page is requested again on the next near-end scroll.
            if (getPage(pageState) == requestedPage) setPage(pageState, requestedPage - 1)
            DzMessenger.error(it)
        }
    }
    // The flag this load set is cleared on success and failure, so the loadMoreIfNeeded guard
    // opens again.
    if (reset) setLoading(loadingState, false) else setLoadingMore(loadingMoreState, false)
}

private fun loadMoreIfNeeded(list: SnapshotStateList<StudentItem>, scope: CoroutineScope, loadingState: MutableState<Boolean>, loadingMoreState: MutableState<Boolean>, totalState: MutableState<Int>, pageState: MutableState<Int>, repository: StudentsRepository, errorState: MutableState<String?>, searchState: MutableState<String>) {
    // Skips while the first page or another append is loading, and once the list holds total rows.
    // With total 45 and 40 rows a call goes on; with 0 rows of 0 it stops.
    if (isLoading(loadingState) || isLoadingMore(loadingMoreState) || list.size >= getTotal(totalState)) return
    // The page is raised here, before the coroutine starts, because loadStudents reads the page to
    // request from the state; the false passed below makes the load an append.
    setPage(pageState, getPage(pageState) + 1)
    scope.launch { loadStudents(repository, loadingState, pageState, loadingMoreState, errorState, searchState, list, totalState, false) }
}

@Composable
fun StudentsTopBar(loadingState: MutableState<Boolean>, totalState: MutableState<Int>, repository: SessionRepository, scope: CoroutineScope, list: SnapshotStateList<StudentItem>, searchOpenState: MutableState<Boolean>, dialogOpenState: MutableState<Boolean>) {
    // The subtitle is hidden during a first-page load; otherwise it shows the server total, not
    // the number of rows loaded.
    DzTopBar(title = L.students, subtitle = if (!isLoading(loadingState)) "Jemi: ${getTotal(totalState)} talyp" else null) {
        // The bulk icons appear for holders of StudentsManage and for admins.
        if (repository.can("StudentsManage") || repository.isAdmin()) {
            IconButton(onClick = { setSearchOpen(searchOpenState, true) }, content = studentsBulkParentsIcon)
            IconButton(onClick = { setDialogOpen(dialogOpenState, true) }, content = studentsBulkPasswordIcon)
        }
        // Copies the rows loaded so far, so the export holds only the fetched pages, not every
        // student counted in the total.
        val itemsSnapshot = list.toList()
        DzOverflowMenu(
            items = listOf(
                dzExcelAction(
                    scope = scope,
                    fileName = "Talyplar_Sanawy",
                    sheetName = "Talyplar",
                    rows = itemsSnapshot
                ) {
                    col("Talyp") { it.fullName }
                    col("Doglan senesi") { it.birthDate }
                    col("Dcoin") { it.dcoin }
                }
            )
        )
    }
}

@Composable
fun StudentsFab(repository: SessionRepository, onNavigate: (AppRoute) -> Unit) {
    // The add button needs StudentsManage alone, so an admin without that permission does not see
    // it, unlike the bulk icons.
    if (repository.can("StudentsManage")) {
        // Passes no id, whereas the detail screen's edit button passes the student's id.
        FloatingActionButton(onClick = { onNavigate(AppRoute.StudentEdit(null)) }, containerColor = DzTeal, contentColor = Color.White) {
            studentsAddStudentIcon()
        }
    }
}

// Body content of the students screen: search field followed by the
// loading, error, empty or list state.
@Composable
private fun StudentsScreenContent(
    padding: PaddingValues,
    students: SnapshotStateList<StudentItem>,
    state: LazyListState,
    onNavigate: (AppRoute) -> Unit,
    session: SessionRepository,
    uriHandler: UriHandler,
    searchQuery: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    tick: MutableState<Int>,
    selectedStudent: MutableState<StudentItem?>,
    editedStudent: MutableState<StudentItem?>,
    footerShown: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // ── Search ───────────────────────────────────────────────────────────
        DzSearchField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = "Ady, familýasy ýa-da telefony...",
        )

        // ── Liste / Loading / Error ───────────────────────────────────────────
        when {
            // The branch order sets the priority: loading hides everything, then an error hides
            // any rows still present, then an empty list shows the empty state.
            loading.value -> DzLoadingBox()

            // Retry bumps the screen's refresh counter, which reruns the first-page load.
            error.value != null -> DzErrorState(
                message = error.value!!,
                onRetry = { tick.value = tick.value + 1 },
            )

            students.isEmpty() -> DzEmptyState(
                title = "Talyp tapylmady",
                icon  = Icons.Default.People,
            )

            else -> {
                // Rows are keyed by student id; because loadStudents skips duplicate ids, the keys
                // stay unique across appended pages.
                LazyColumn(
                    state              = state,
                    contentPadding     = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The row content is built once per list composition and then called for each
                    // index.
                    val row = StudentItemContent(students, onNavigate, session, editedStudent, selectedStudent, uriHandler)
                    items(
                        count = students.size,
                        key   = { students[it].id },
                    ) { with(row) { invoke(it) } }

                    // The footer spinner follows the append flag, so it shows only while a later
                    // page loads.
                    if (footerShown.value) {
                        item(content = studentsLoadingIndicator)
                    }
                }
            }
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════
// PRIVATE HELPERS
// ════════════════════════════════════════════════════════════════════════════

/**
 * Clears the selection and deletes the student in the background.
 */
private fun onDeleteConfirmed(
    scope: kotlinx.coroutines.CoroutineScope,
    selectedStudent: MutableState<StudentItem?>,
    studentsRepo: StudentsRepository,
    student: StudentItem,
    students: SnapshotStateList<StudentItem>,
    total: MutableState<Int>,
) {
    // Cleared first, so the dialog is gone before the request starts. removeStudent receives the
    // list and the total state along with the student.
    selectedStudent.value = null
    scope.launch {
        removeStudent(studentsRepo, student, students, total)
    }

}


private fun onParentsClick(
    onNavigate: (AppRoute) -> Unit,
    menuOpen: MutableState<Boolean>,
) {
    menuOpen.value = false
    onNavigate(AppRoute.ParentsManage)
}

/**
 * Loads the current and next stages once and, on confirm, hands the stage list to
 * submitBulkCreateParents. Afterwards the sheet shows the result counts and a button that calls
 * onDone. parentRepo comes from Koin unless a caller passes one.
 */
@Composable
private fun BulkCreateParentsSheet(
    onDismiss: () -> Unit,
    onDone: () -> Unit,
    parentRepo: ParentPortalRepository = koinInject(),
) {
    val scope = rememberCoroutineScope()
    val stagesState = remember { mutableStateOf<List<CurrentNextStageDto>>(emptyList()) }
    var stages by stagesState
    var loading by remember { mutableStateOf(true) }
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    val resultState = remember { mutableStateOf<BulkCreateParentsResponseDto?>(null) }
    val result by resultState

    // Runs once per opening. A failure sets the error text and leaves the stage list empty, which
    // keeps the confirm button off.
    LaunchedEffect(Unit) {
        parentRepo.getCurrentAndNextStages()
            .onSuccess { stages = it.stages }
            .onFailure { errorMsg = it.message ?: L.networkError }
        // Cleared after either outcome, so the sheet leaves its spinner even when the fetch
        // failed.
        loading = false
    }

    // Once a result is stored, takeIf makes both the label and the action null, so the sheet drops
    // its confirm button. Confirm also waits for the stages to finish loading and needs at least
    // one stage.
    DzFormSheet(
        title = L.bulkCreateParentsTitle,
        onDismiss = onDismiss,
        confirmLabel = L.bulkCreateAction.takeIf { result == null },
        onConfirm = {
            errorMsg = null
            submitting = true
            // The submitting state is reset after either outcome.
            scope.launch { submitBulkCreateParents(parentRepo, stagesState, resultState, errorState, submittingState) }
            Unit
        }.takeIf { result == null },
        confirmEnabled = result == null && !loading && stages.isNotEmpty(),
        submitting = submitting,
        cancelLabel = L.cancel,
    ) {
        BulkCreateParentsSheetContent(
            stages = stages,
            loadingStages = loading,
            error = errorMsg,
            result = result,
            onOpenParents = onDone,
        )
    }
}

// Content of the bulk-create parents sheet: the error, result, loading and stage views.
@Composable
private fun ColumnScope.BulkCreateParentsSheetContent(
    stages: List<CurrentNextStageDto>,
    loadingStages: Boolean,
    error: String?,
    result: BulkCreateParentsResponseDto?,
    onOpenParents: () -> Unit,
) {
    // The error alert is drawn before every branch, so it stays visible alongside the spinner, the
    // stage list or the result.
    if (!error.isNullOrBlank()) {
        DzAlert(message = error, type = AlertType.ERROR)
    }

    // A result replaces the form: after the counts and the button, return ends the content.
    if (result != null) {
        DzAlert(
            message = result.message?.takeIf { it.isNotBlank() } ?: L.success,
            type = AlertType.SUCCESS,
        )
        DzInfoRow(
            label = L.bulkCreateResultCreated,
            value = result.createdCount.toString(),
        )
        DzInfoRow(
            label = L.bulkCreateResultExisting,
            value = result.existingCount.toString(),
        )
        DzInfoRow(
            label = L.bulkCreateResultStudents,
            value = result.studentCount.toString(),
        )
        DzInfoRow(
            label = L.bulkCreateResultNoPhone,
            value = result.skippedNoPhone.toString(),
        )
        DzButton(
            text = L.parentsManage,
            onClick = onOpenParents,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = Icons.Filled.FamilyRestroom,
            secondary = true,
        )
        return
    }

    // While stages load, only the spinner shows below any error.
    if (loadingStages) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = dzTeal)
        }
        return
    }

    DzAlert(
        message = L.bulkCreateParentsHint,
        type = AlertType.INFO,
    )

    // An empty stage list after loading shows a warning and nothing below the hint.
    if (stages.isEmpty()) {
        DzAlert(message = L.bulkCreateNoStages, type = AlertType.WARNING)
        return
    }

    Text(
        text = L.bulkCreateStagesLabel,
        color = dzMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
    stages.forEach { stage ->
        DzCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only a role of exactly "current" gets the current badge; any other role value is
                // labelled as next.
                DzBadge(
                    if (stage.role == "current") L.bulkCreateRoleCurrent
                    else L.bulkCreateRoleNext,
                    badgeColor = if (stage.role == "current") BadgeColor.SUCCESS else BadgeColor.INFO,
                )
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = stage.name, color = dzNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // The date line needs a non-blank start date. A null end date leaves the line
                    // ending in a dash, as in "start – ".
                    if (!stage.startDate.isNullOrBlank()) {
                        Text(
                            text = "${stage.startDate} – ${stage.endDate ?: ""}",
                            color = dzMuted,
                            fontSize = 12.sp,
                        )
                    }
                }
                Text(
                    text = L.bulkCreateStudents(stage.studentCount),
                    color = dzTeal,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

// Bottom sheet that enrolls a student into a class: its remembered state, its startup effects and its form.
@Composable
private fun EnrollSheet(item: StudentItem, repository: StudentsRepository, onDismiss: () -> Unit, onDone: () -> Unit) {
    // Enrolls one student into a class of a chosen stage. It checks the stop list for the student,
    // loads the stages and preselects one, and loads that stage's classes. It submits through
    // submit once a class and both dates are set.
    val scope = rememberCoroutineScope()
    val stages = remember { mutableStateOf<List<StageRef>>(emptyList()) }
    val classes = remember { mutableStateOf<List<StageClassItem>>(emptyList()) }
    val stageId = remember { mutableStateOf<Int?>(null) }
    val classId = remember { mutableStateOf<Int?>(null) }
    val startDate = remember { mutableStateOf("") }
    val endDate = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val stopListMatches = remember { mutableStateOf<List<StopListMatch>>(emptyList()) }
    // Checked once per student id, so the stop-list alert shows without any action from the user.
    LaunchedEffect(item.id) {
        stopListMatches.value = repository.checkStopList(item.id)
    }
    // Runs once per opening. On failure the stage list stays empty and the error is shown as a
    // message.
    LaunchedEffect(Unit) {
        val result = repository.getStages()
        if (result.isSuccess) {
            val list = result.getOrThrow()
            stages.value = list
            // Preselect the current stage, or the first one when none is current.
            (list.firstOrNull { it.isCurrent } ?: list.firstOrNull())?.let { ref ->
                stageId.value = ref.id
                // Goes through loadClasses, so a stage picked before this reply arrives takes
                // precedence over the preselected one.
                loadClasses(scope, repository, classes, ref.id)
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) DzMessenger.error(error)
    }
    // Whitespace-only dates count as missing.
    val isValid = classId.value != null && startDate.value.isNotBlank() && endDate.value.isNotBlank()
    val onSave: () -> Unit = {
        submit(scope, classId, saving, repository, item, startDate, endDate, onDone)
    }
    // Arguments are passed by position, so their order must follow DzFormSheet's parameter list.
    DzFormSheet("Talyby synpa goşmak", onDismiss, null, onSave, saving.value, isValid, false, null) {
        enrollSheetContent(item, scope, repository, stopListMatches, stages, stageId, classId, classes, startDate, endDate)
    }
}

private fun enrollSheetLambda1(stages: MutableState<List<StageRef>>): List<StageRef> {
    return stages.value
}

private fun enrollSheetLambda4(classes: MutableState<List<StageClassItem>>): List<StageClassItem> {
    return classes.value
}

private fun selectedStageId(state: MutableState<Int?>) = state.value

@Composable
private fun ColumnScope.enrollSheetContent(
  item: StudentItem,
  scope: CoroutineScope,
  repository: StudentsRepository,
  stopMatchesState: MutableState<List<StopListMatch>>,
  stagesState: MutableState<List<StageRef>>,
  selectedStageIdState: MutableState<Int?>,
  selectedClassIdState: MutableState<Int?>,
  classesState: MutableState<List<StageClassItem>>,
  startDateState: MutableState<String>,
  endDateState: MutableState<String>,
) {
  Text(item.fullName, color = DzNavy, fontWeight = FontWeight.SemiBold)

  // The alert appears only once checkStopList has returned at least one match, with its text built
  // by StopList.message.
  if (stopMatches(stopMatchesState).isNotEmpty()) {
    DzAlert(
      message = StopList.message(stopMatches(stopMatchesState)),
      type = AlertType.ERROR,
      title = "Üns beriň: Stop list",
    )
  }

  val stageOptions = stages(stagesState)
  // Changing the stage clears the chosen class and the class list before loading the new stage's
  // classes, so a class from the old stage cannot stay selected.
  DzSelect(
    label = "Tapgyr (Stage)",
    items = stageOptions,
    selected = stageOptions.firstOrNull { it.id == selectedStageId(selectedStageIdState) },
    itemLabel = { st -> if (st.isCurrent) "${st.name} (Häzirki)" else st.name },
    onSelected = { st ->
      setSelectedStage(selectedStageIdState, st.id)
      setSelectedClass(selectedClassIdState, null)
      setClasses(classesState, emptyList())
      loadClasses(scope, repository, classesState, st.id)
    },
    placeholder = "Tapgyry saýla",
  )

  val classOptions = classes(classesState)
  // Disabled until a stage is chosen. Picking a class copies its ISO start and end dates when
  // present, overwriting any dates already set; a null date leaves that field as it was.
  DzSelect(
    label = "Synp (Class)",
    items = classOptions,
    selected = classOptions.firstOrNull { it.id == selectedClassId(selectedClassIdState) },
    itemLabel = { it.fullName ?: it.name },
    onSelected = { cls ->
      setSelectedClass(selectedClassIdState, cls.id)
      cls.startDateIso?.let { setStartDate(startDateState, it) }
      cls.endDateIso?.let { setEndDate(endDateState, it) }
    },
    placeholder = "Synpy saýla",
    enabled = selectedStageId(selectedStageIdState) != null,
  )

  // The pickers read and write ISO date strings, the same form as the dates copied from a class.
  DzDatePicker(
    label = "Başlanýan senesi",
    valueIsoDate = startDate(startDateState),
    onValueIsoDate = { setStartDate(startDateState, it) },
  )
  DzDatePicker(
    label = "Gutarýan senesi",
    valueIsoDate = endDate(endDateState),
    onValueIsoDate = { setEndDate(endDateState, it) },
  )
}

private fun stages(state: MutableState<List<StageRef>>) = state.value
private fun classes(state: MutableState<List<StageClassItem>>) = state.value
private fun setSelectedStage(state: MutableState<Int?>, value: Int?) { state.value = value }
private fun setSelectedClass(state: MutableState<Int?>, value: Int?) { state.value = value }
private fun setStartDate(state: MutableState<String>, value: String) { state.value = value }
private fun setEndDate(state: MutableState<String>, value: String) { state.value = value }
internal fun startDate(state: MutableState<String>) = state.value
internal fun endDate(state: MutableState<String>) = state.value
private fun isSaving(state: MutableState<Boolean>) = state.value
internal fun setSaving(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun stopMatches(state: MutableState<List<StopListMatch>>) = state.value

// The stage most recently requested for each class list.
private val classesRequestedStage = mutableMapOf<MutableState<List<StageClassItem>>, Int>()

/**
 * Requests the classes of a stage and stores them only if that stage is still the latest one
 * requested for the same class list, as tracked in classesRequestedStage. Picking stage 3 and then
 * stage 5 records 5, so when the reply for 3 comes back it is dropped and only the list for 5 is
 * shown.
 */
private fun loadClasses(
  scope: CoroutineScope,
  repository: StudentsRepository,
  classesState: MutableState<List<StageClassItem>>,
  stageId: Int,
) {
  classesRequestedStage[classesState] = stageId
  scope.launch {
    val result = repository.getClassesByStage(stageId)
    // A response for a stage that is no longer the latest request is ignored.
    if (classesRequestedStage[classesState] != stageId) return@launch
    // The entry is removed once the latest reply has arrived, so the map holds only requests still
    // waiting.
    classesRequestedStage.remove(classesState)
    if (result.isSuccess) {
      setClasses(classesState, result.getOrThrow())
    }
    // A failure leaves the list as it was, which is empty when the caller cleared it beforehand.
    result.exceptionOrNull()?.let { DzMessenger.error(it) }
  }
}

private fun selectedClassId(state: MutableState<Int?>) = state.value

// Enrolls the student into the selected class; does nothing while no class is chosen.
private fun submit(
  scope: CoroutineScope,
  selectedClassIdState: MutableState<Int?>,
  isSavingState: MutableState<Boolean>,
  repository: StudentsRepository,
  item: StudentItem,
  startDateState: MutableState<String>,
  endDateState: MutableState<String>,
  onDone: () -> Unit,
) {
  val classId = selectedClassId(selectedClassIdState) ?: return
  setSaving(isSavingState, true)
  // The saving flag is cleared after either outcome; on success only after onDone has run.
  scope.launch { submitEnrollStudent(repository, item, classId, startDateState, endDateState, onDone, isSavingState) }

}

// Sheet that loads stages and classes and sends password SMS to a whole stage or class.
@Composable
private fun BulkPasswordSmsSheet(repository: StudentsRepository, onDismiss: () -> Unit) {
    // Stages load once, with the current one preselected and its classes fetched. The confirm
    // action hands the selections to submitBulkPasswordSms, and a stored response switches the
    // sheet to a summary.
    val scope = rememberCoroutineScope()
    val stages = remember { mutableStateOf<List<StageRef>>(emptyList()) }
    val classes = remember { mutableStateOf<List<StageClassItem>>(emptyList()) }
    val stageId = remember { mutableStateOf<Int?>(null) }
    val classId = remember { mutableStateOf<Int?>(null) }
    val onlyWithoutPassword = remember { mutableStateOf(true) }
    val isSending = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val smsResponse = remember { mutableStateOf<BulkPasswordSmsResponse?>(null) }

    // Runs once per opening. The preselected stage loads its classes through loadClasses, while
    // later picks in the form use loadBulkPasswordClasses.
    LaunchedEffect(Unit) {
        val result = repository.getStages()
        result.onSuccess { initialStages ->
            stages.value = initialStages
            val current = initialStages.firstOrNull { it.isCurrent } ?: initialStages.firstOrNull()
            current?.let {
                stageId.value = it.id
                loadClasses(scope = scope, repository = repository, classesState = classes, stageId = it.id)
            }
        }
        result.exceptionOrNull()?.let { DzMessenger.error(it) }
    }

    // Once a response is stored, the label and action are null, so the sheet shows only the
    // summary and the cancel button. Submitting needs a stage or a class.
    DzFormSheet(
        title = L.bulkPasswordSms,
        onDismiss = onDismiss,
        submitLabel = if (smsResponse.value == null) L.sendSms else null,
        onSubmit =
            if (smsResponse.value == null) {
                {
                    // Reads the selections at tap time. A chosen class is sent alone, else the stage.
                    setError(error, null)
                    // Set before the launch, so the sheet shows it is busy from the tap onward;
                    // submitBulkPasswordSms receives the flag along with the other states.
                    isSending.value = true
                    scope.launch { submitBulkPasswordSms(repository, classId, stageId, onlyWithoutPassword, smsResponse, error, isSending) }
                    Unit
                }
            } else null,
        isSubmitting = isSending.value,
        canSubmit = smsResponse.value == null && (stageId.value != null || classId.value != null),
        cancelLabel = L.cancel,
    ) {
        Text(
            text = L.bulkPasswordSmsDesc,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        BulkPasswordSmsSheetContent(scope, repository, error, smsResponse, stages, stageId, classId, classes, onlyWithoutPassword)
    }
}

/**
 * Fetches the classes of the given stage for the bulk sheet. A success replaces the list, and a
 * failure shows a message.
 */
private fun loadBulkPasswordClasses(
    scope: CoroutineScope,
    repository: StudentsRepository,
    state: MutableState<List<StageClassItem>>,
    sid: Int,
) {
    scope.launch {
        repository.getClassesByStage(sid)
            .onSuccess { setClasses(state, it) }
            .onFailure { DzMessenger.error(it) }
    }
}

private fun setSearchText(s: MutableState<String>, v: String) { s.value = v }
private fun setFilterText(s: MutableState<String>, v: String) { s.value = v }
internal fun setSelectedStudent(s: MutableState<StudentItem?>, v: StudentItem) { s.value = v }
internal fun setEnrollStudent(s: MutableState<StudentItem?>, v: StudentItem) { s.value = v }
private fun setParentStages(s: MutableState<List<CurrentNextStageDto>>, v: List<CurrentNextStageDto>) { s.value = v }
internal fun setParentInput(s: MutableState<String>, v: String) { s.value = v }
internal fun setParentResult(s: MutableState<BulkCreateParentsResponseDto?>, v: BulkCreateParentsResponseDto) { s.value = v }

private fun setEnrollStages(s: MutableState<List<StageRef>>, v: List<StageRef>) { s.value = v }
private fun setEnrollClasses(s: MutableState<List<StageClassItem>>, v: List<StageClassItem>) { s.value = v }
private fun setEnrollSelectedStageId(s: MutableState<Int?>, v: Int?) { s.value = v }
private fun setEnrollSelectedClassId(s: MutableState<Int?>, v: Int?) { s.value = v }
private fun setEnrollNote(s: MutableState<String>, v: String) { s.value = v }
private fun setEnrollError(s: MutableState<String?>, v: String?) { s.value = v }
private fun setEnrollStopListMatches(s: MutableState<List<StopListMatch>>, v: List<StopListMatch>) { s.value = v }

// Sheet body: the stage/class pickers until a response arrives, then the response summary.
@Composable
internal fun ColumnScope.BulkPasswordSmsSheetContent(
    scope: CoroutineScope,
    repository: StudentsRepository,
    errorState: MutableState<String?>,
    responseState: MutableState<BulkPasswordSmsResponse?>,
    stagesState: MutableState<List<StageRef>>,
    selectedStageIdState: MutableState<Int?>,
    selectedClassIdState: MutableState<Int?>,
    classesState: MutableState<List<StageClassItem>>,
    onlyWithoutPasswordState: MutableState<Boolean>
) {
    // The error alert shows above both the form and the summary when its text is non-blank.
    errorOf(errorState)?.takeIf { it.isNotBlank() }?.let { DzAlert(it, AlertType.ERROR) }
    val response = responseOf(responseState)
    if (response == null) {
        val selectedStageId = selectedStageIdOf(selectedStageIdState)
        // Picking a stage clears the class choice and the class list, then fetches the new stage's
        // classes.
        DzSelect(
            label = L.stages,
            options = stagesOf(stagesState),
            selected = stagesOf(stagesState).firstOrNull { it.id == selectedStageId },
            onSelected = { s ->
                setSelectedStageId(selectedStageIdState, s.id)
                setSelectedClassId(selectedClassIdState, null)
                setClasses(classesState, emptyList())
                loadBulkPasswordClasses(scope, repository, classesState, s.id)
            },
            labelOf = { stage -> "${stage.name}${if (stage.isCurrent) " (Häzirki)" else ""}" },
            placeholder = "Tapgyry saýlaň",
            required = true
        )
        // Leaving the class empty, or clearing it, targets the whole stage. The picker is disabled
        // until a stage is chosen.
        DzSelect(
            label = L.classes,
            options = classesOf(classesState),
            selected = classesOf(classesState).firstOrNull { it.id == selectedClassIdOf(selectedClassIdState) },
            onSelected = { c -> setSelectedClassId(selectedClassIdState, c.id) },
            labelOf = { it.fullName ?: it.name },
            placeholder = "Tapgyryň ähli synplary",
            enabled = selectedStageIdOf(selectedStageIdState) != null,
            onClear = { setSelectedClassId(selectedClassIdState, null) }
        )
        // Starts on; its value goes to submitBulkPasswordSms with the other states.
        DzSwitchRow(
            label = L.onlyWithoutPassword,
            checked = onlyWithoutPasswordOf(onlyWithoutPasswordState),
            onCheckedChange = { setOnlyWithoutPassword(onlyWithoutPasswordState, it) }
        )
    } else {
        // The summary uses the server's message when it is non-blank, otherwise a generic success
        // text, followed by the four counts.
        DzAlert(response.message?.takeIf { it.isNotBlank() } ?: L.success, AlertType.SUCCESS)
        DzInfoRow("Täze parol döredildi", response.processedCount.toString())
        DzInfoRow("SMS nobata goşuldy", response.smsQueuedCount.toString())
        DzInfoRow("Öň paroly bar (geçildi)", response.skippedAlreadyHasPassword.toString())
        DzInfoRow("Telefony ýok (geçildi)", response.skippedNoPhone.toString())
    }
}

private fun setStages(s: MutableState<List<StageRef>>, v: List<StageRef>) { s.value = v }

private fun setClasses(s: MutableState<List<StageClassItem>>, v: List<StageClassItem>) { s.value = v }

private fun setSelectedStageId(s: MutableState<Int?>, v: Int?) { s.value = v }

private fun setSelectedClassId(s: MutableState<Int?>, v: Int?) { s.value = v }

/**
 * Also used by loadStudents and the bulk SMS sheet to clear or set an error text.
 */
internal fun setError(s: MutableState<String?>, v: String?) { s.value = v }

private fun errorOf(s: MutableState<String?>) = s.value
private fun responseOf(s: MutableState<BulkPasswordSmsResponse?>) = s.value
private fun stagesOf(s: MutableState<List<StageRef>>) = s.value
private fun classesOf(s: MutableState<List<StageClassItem>>) = s.value
private fun selectedStageIdOf(s: MutableState<Int?>) = s.value
private fun selectedClassIdOf(s: MutableState<Int?>) = s.value
private fun onlyWithoutPasswordOf(s: MutableState<Boolean>) = s.value
private fun setOnlyWithoutPassword(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setResponse(s: MutableState<BulkPasswordSmsResponse?>, v: BulkPasswordSmsResponse?) { s.value = v }
