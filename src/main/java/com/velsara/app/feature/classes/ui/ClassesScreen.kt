/*
 * Shows a paged, filterable list of classes with search, a filter sheet, per-class actions (view,
 * edit, reorder, delete) and an Excel export of the loaded rows. ClassesScreen keeps all of its
 * state in remembered Compose state. A LaunchedEffect keyed on the search text, the three filters
 * and a reload counter calls loadClasses to replace the list from page one. Scrolling near the end
 * launches another loadClasses call that appends the next page. The filter sheet, the order sheet
 * and the delete dialog write back into that shared state, so changing a filter or bumping
 * reloadKey triggers a refetch. ClassCard decides which actions a row offers, and ClassCardContent
 * with GridCell draws it.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDivider
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorCenter
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzIcon
import com.velsara.app.core.ui.components.DzIcons
import com.velsara.app.core.ui.components.DzIntInput
import com.velsara.app.core.ui.components.DzLoadingCenter
import com.velsara.app.core.ui.components.DzLoadingMore
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.OnNearEnd
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.CS
import com.velsara.app.core.ui.theme.DzBorderLight
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.feature.classes.data.ClassItem
import com.velsara.app.feature.classes.data.ClassOrderItem
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.ShiftFilterOption
import com.velsara.app.feature.classes.data.StageFilterOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The three class-day choices offered in the filter sheet; the chosen value becomes the day filter
 * passed to the server query.
 */
private val dayOptions = listOf(
    DayOption("odd", "Täk günler (1, 3, 5)"),
    DayOption("even", "Jübüt günler (2, 4, 6)"),
    DayOption("everyday", "Her gün (1 - 6)")
)

/** A class-days choice: the value the server filters by and its label. */
data class DayOption(val value: String, val label: String)

/**
 * Loads one page of classes with the given filters: the first page when [replace], else the page
 * after the rows already in [items]. A failure keeps the rows and reports its message.
 */
internal suspend fun loadClasses(
    repository: ClassesRepository, pageSize: Int, isTeacher: Boolean, setLoading: (Boolean) -> Unit, setPage: (Int) -> Unit,
    setLoadingMore: (Boolean) -> Unit, setError: (String?) -> Unit, search: String, stageId: Int?, shiftId: Int?, classDays: String?,
    items: SnapshotStateList<ClassItem>, setTotal: (Int) -> Unit, setStages: (List<StageFilterOption>) -> Unit,
    setShifts: (List<ShiftFilterOption>) -> Unit, setStageFilterInitialized: (Boolean) -> Unit, replace: Boolean,
) {
    // Derives the page from the rows already held: with pageSize 50 and 120 rows, next = 120 / 50
    // + 1 = 3, so page 3 (rows 101–150) is requested even though rows 101–120 are already present.
    val next = if (replace) 1 else items.size / pageSize + 1
    // Only a full reload shows the main spinner; for an append the caller has already set
    // loadingMore.
    if (replace) setLoading(true)
    // Clears any earlier error before the request, so a retry starts without the old message.
    setError(null)
    // A blank search is sent as null; the other filters go as given, with null meaning that filter
    // is not applied.
    repository.getClasses(next, pageSize, search.ifBlank { null }, stageId, shiftId, classDays)
        .onSuccess { res ->
            if (replace) items.clear()
            // Keeps only rows whose classId is not yet listed, so the overlap from a partial last
            // page (rows 101–120 in the example above) is dropped and the classId keys of the
            // LazyColumn stay unique.
            items.addAll(res.items.filter { new -> items.none { it.classId == new.classId } })
            setPage(next)
            // The total and the stage and shift options are refreshed from every successful
            // response, not only the first one.
            setTotal(res.total)
            setStages(res.stages)
            setShifts(res.shifts)
            // Set true after a successful response; nothing here sets it back to false.
            setStageFilterInitialized(true)
        }
        .onFailure { setError(it.message ?: "Synplar ýüklenmedi") }
    // Both flags are reset after success and after failure, so neither spinner stays on after an
    // error.
    setLoading(false)
    setLoadingMore(false)
}

/** Staff may open any class; a teacher only the classes whose main teacher they are. */
internal fun SessionRepository.isOwnerOfClass(teacherId: Int?): Boolean =
    !isTeacher() || (teacherId != null && teacherId.toString() == user.value?.id)

@Composable
fun ClassesScreen(repository: ClassesRepository, sessionRepo: SessionRepository, onNavigate: (AppRoute) -> Unit) {
    // Scope for appends and deletes, cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val isTeacher = sessionRepo.isTeacher()
    // Create and edit access come from the ClassesManage permission or the reception role;
    // deletion is checked separately against ClassesDelete.
    val canModify = sessionRepo.can("ClassesManage") || sessionRepo.isReception()
    // Both loads must use this same size, because loadClasses computes the next page from
    // items.size divided by it.
    val pageSize = 50

    val items = remember { mutableStateListOf<ClassItem>() }
    var page by remember { mutableStateOf(1) }
    var total by remember { mutableStateOf(0) }

    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // The filter values are held as MutableState objects so the filter sheet can read and write
    // them directly; the delegated vars below are views onto the same objects.
    val searchState = remember { mutableStateOf("") }
    val stageIdState = remember { mutableStateOf<Int?>(null) }
    val shiftIdState = remember { mutableStateOf<Int?>(null) }
    val daysState = remember { mutableStateOf<String?>(null) }
    val stagesState = remember { mutableStateOf<List<StageFilterOption>>(emptyList()) }
    val shiftsState = remember { mutableStateOf<List<ShiftFilterOption>>(emptyList()) }
    var search by searchState
    var selectedStageId by stageIdState
    var selectedShiftId by shiftIdState
    var selectedDays by daysState
    var stages by stagesState
    var shifts by shiftsState
    var stageFilterInitialized by remember { mutableStateOf(false) }

    val filterSheetState = remember { mutableStateOf(false) }
    var showFilterSheet by filterSheetState
    var orderClass by remember { mutableStateOf<ClassItem?>(null) }
    var classToDelete by remember { mutableStateOf<ClassItem?>(null) }
    // Incremented to force a reload with unchanged filters, both from the error retry and after a
    // successful reorder.
    var reloadKey by remember { mutableStateOf(0) }
    // Holds the running append so that a filtered reload can cancel it before replacing the list.
    var moreJob by remember { mutableStateOf<Job?>(null) }

    // Compose cancels the previous run whenever a key changes, so each keystroke cancels the
    // pending delay and only text that stays unchanged for 400 ms is queried; clearing the search
    // or changing a filter loads at once.
    LaunchedEffect(search, selectedStageId, selectedShiftId, selectedDays, reloadKey) {
        // Debounce typing before querying.
        if (search.isNotEmpty()) delay(400L)
        // Cancels an in-flight append so a page fetched with the old filters can't be added after
        // the list is replaced; loadingMore is reset here because a cancelled job never reaches
        // the reset at the end of loadClasses.
        moreJob?.cancel()
        loadingMore = false
        loadClasses(repository, pageSize, isTeacher, { loading = it }, { page = it }, { loadingMore = it }, { error = it }, search, selectedStageId, selectedShiftId, selectedDays, items, { total = it }, { stages = it }, { shifts = it }, { stageFilterInitialized = it }, replace = true)
    }

    val state = rememberLazyListState()
    // Fires near the end of the list and skips when a load is running or all rows are in: with
    // total 120, 100 loaded rows fetch more, while 120 stop.
    state.OnNearEnd {
        if (loading || loadingMore || items.size >= total) return@OnNearEnd
        moreJob = scope.launch {
            // Set before the suspend call so that a second near-end trigger during the request is
            // rejected by the guard above.
            loadingMore = true
            loadClasses(repository, pageSize, isTeacher, { loading = it }, { page = it }, { loadingMore = it }, { error = it }, search, selectedStageId, selectedShiftId, selectedDays, items, { total = it }, { stages = it }, { shifts = it }, { stageFilterInitialized = it }, replace = false)
        }
    }

    // Counts only non-null filters, not the search text: a stage and a day filter give 2.
    val filterCount = listOfNotNull(selectedStageId, selectedShiftId, selectedDays).size

    Scaffold(
        topBar = {
            Column {
                // The count is the server's total, not the number of rows loaded so far.
                DzTopBar(title = "Synplar", count = total, rightIcon = if (isTeacher) DzIcons.Class_ else DzIcons.People, activeFilters = filterCount, onFilterClick = { showFilterSheet = true }) {
                    // isTeacher is passed as hideActions, so teachers get neither the filter
                    // button nor the export menu from this row.
                    classesTopBarActions(isTeacher, scope, items, filterSheetState, filterCount)
                }

                // Teachers see an extra banner row under the top bar.
                if (isTeacher) {
                    Row(
                        modifier = Modifier.fillMaxWidth().background(CS.Surface2).padding(horizontal = 16.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        DzIcon(DzIcons.Class_, size = 13, tint = CS.Accent2)
                        Text("Mugallym görnüşü — syňlaryňyz görkezilýär.", style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Light, color = CS.Accent2))
                    }
                    DzDivider()
                }
            }
        },
        floatingActionButton = { if (canModify) FloatingActionButton({ onNavigate(AppRoute.ClassEdit(null)) }, containerColor = CS.Accent, contentColor = Color.White, shape = CircleShape) { DzIcon(DzIcons.Plus, tint = Color.White, size = 20) } }
    ) { pad ->
        Column(Modifier.padding(pad)) {
            // Each keystroke updates search, which restarts the loading effect above.
            DzSearchField(search, { search = it }, placeholder = if (isTeacher) "Synp gözle ýa-da adyňyzdan gözle..." else "Synp ady ýa-da mugallym...")
            DzDivider()
            // The full-screen states apply only while no rows are loaded; once rows exist, a
            // reload or error leaves the current list on screen.
            when {
                loading && items.isEmpty() -> DzLoadingCenter(Modifier)
                // Retry clears the error and bumps reloadKey so the effect reruns with the same
                // filters.
                error != null && items.isEmpty() -> DzErrorCenter(error!!, { error = null; reloadKey++ }, Modifier)
                items.isEmpty() -> DzEmptyState(DzIcons.Class_, "Synp ýok", "Gözleg ýa filtr", Modifier)
                else -> LazyColumn(Modifier.fillMaxSize(), state = state, contentPadding = PaddingValues(bottom = 80.dp)) {
                    // Rows are keyed by classId, which is why loadClasses skips duplicates before
                    // adding.
                    items(items, key = { it.classId }) { classItem ->
                        val role = classItem.myRole
                        val isTarget = isTeacher || role in listOf("Teacher", "Tutor")
                        // View navigates only when isOwnerOfClass allows it, so a teacher's tap on
                        // another teacher's class does nothing; the reorder entry exists only for
                        // admins, and null leaves it out of the menu.
                        ClassCard(classItem, canModify, sessionRepo.can("ClassesDelete"), onView = { if (sessionRepo.isOwnerOfClass(classItem.teacherId)) onNavigate(AppRoute.ClassDetail(classItem.classId)) }, onEdit = { onNavigate(AppRoute.ClassEdit(classItem.classId)) }, onDelete = { classToDelete = classItem }, onReorder = if (sessionRepo.isAdmin()) { { orderClass = classItem } } else null)
                    }
                    // Footer spinner while the next page is loading.
                    if (loadingMore) item { DzLoadingMore() }
                }
            }
        }
    }

    // The sheet receives the screen's own state holders, so applying filters writes straight into
    // the effect's keys.
    if (showFilterSheet) {
        // Skipping the partial state makes the sheet open fully expanded.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet({ showFilterSheet = false }, sheetState = sheetState, containerColor = Color.White) {
            ClassesSheetContent(stagesState, shiftsState, stageIdState, shiftIdState, daysState, filterSheetState, searchState)
        }
    }

    // total goes into the sheet's listIdx parameter, which it forwards as the total count; reorder
    // buttons are allowed only without search, shift or day filters (a stage filter still allows
    // them), and a save bumps reloadKey to refetch from page one.
    orderClass?.let { classItem ->
        ClassOrderSheet(classItem, items, total, repository, search.isBlank() && selectedShiftId == null && selectedDays == null, onClose = { orderClass = null }, onSaved = { orderClass = null; reloadKey++ })
    }

    // Confirmation shown while classToDelete is set; dismissing clears it.
    classToDelete?.let { classItem ->
        DzConfirmDialog("Duýduryş", "\"${classItem.name}\" synpyny pozmak isleýärsiňizmi?", onConfirm = {
            scope.launch {
                // On success the row is removed locally and total lowered (never below 0) with no
                // refetch; on failure the dialog closes with no message.
                when (repository.deleteClass(classItem.classId).isSuccess) {
                    true -> { items.removeAll { it.classId == classItem.classId }; total = maxOf(0, total - 1); classToDelete = null }
                    else -> classToDelete = null
                }
            }
        }, onDismiss = { classToDelete = null })
    }
}

/**
 * Adds a filter button with a count badge and an overflow menu with Excel export, both only when
 * hideActions is false.
 */
@Composable
private fun RowScope.classesTopBarActions(
    hideActions: Boolean,
    scope: CoroutineScope,
    classes: SnapshotStateList<ClassItem>,
    showClassesFilters: MutableState<Boolean>,
    activeFilterCount: Int
) {
    if (!hideActions) {
        // Writes the same state the screen reads as showFilterSheet, which opens the sheet.
        IconButton(onClick = { showClassesFilters.value = true }) {
            BadgedBox(
                badge = {
                    // Badge shows how many filters are active
                    if (activeFilterCount > 0) {
                        Badge { Text(activeFilterCount.toString()) }
                    }
                }
            ) {
                Icon(Icons.Default.FilterList, contentDescription = null)
            }
        }
        // Copies the loaded rows at composition time, so the export holds only the pages fetched
        // so far, not every class in total.
        val dList = classes.toList()
        DzOverflowMenu(
            listOf(
                dzExcelAction(scope, "Synplar", "Synplar", dList) {
                    // Columns are written in this order for each row; a missing teacher name is
                    // exported as a dash.
                    col("№") { it.displayOrder }
                    col("ID") { it.classId }
                    col("Synp ady") { it.name }
                    col("Tapgyr") { it.stageName }
                    col("Smena") { it.shiftName }
                    col("Ders") { it.subjectName }
                    col("Otag") { it.roomName }
                    col("Mugallym") { it.teacherName ?: "—" }
                    col("Günleri") { it.classDays }
                    col("Wagty") { it.time }
                    col("Sagat") { it.hours }
                    col("Kategoriýa") { it.category }
                    col("Talyplar sany") { it.studentCount }
                    col("Başlanýan senesi") { it.startDate }
                    col("Gutarýan senesi") { it.endDate }
                }
            )
        )
    }
}

/**
 * Add button opening ClassEdit with no class id, composed only when canShow is true.
 */
@Composable
private fun ClassesFabIf(canShow: Boolean, onNavigate: (AppRoute) -> Unit) {
    if (canShow) {
        FloatingActionButton(
            onClick = { onNavigate(AppRoute.ClassEdit(null)) },
            containerColor = DzTeal,
            contentColor = Color.White
        ) {
            Icon(Icons.Default.Add, contentDescription = null)
        }
    }
}

// Content of the filter bottom sheet. Selections are edited on local draft copies and only
// written back to the screen state when "Filtrle" is pressed; "Arassala" clears all filters.
@Composable
fun ColumnScope.ClassesSheetContent(
    stageOptionsState: MutableState<List<StageFilterOption>>,
    shiftOptionsState: MutableState<List<ShiftFilterOption>>,
    stageIdState: MutableState<Int?>,
    shiftIdState: MutableState<Int?>,
    dayState: MutableState<String?>,
    sheetOpenState: MutableState<Boolean>,
    queryState: MutableState<String>
) {
    // Drafts are seeded from the applied filters when the sheet enters composition; since the
    // sheet is removed on close, each opening starts from the current values.
    val draftStageIdState = remember { mutableStateOf(stageIdState.value) }
    val draftShiftIdState = remember { mutableStateOf(shiftIdState.value) }
    val draftDayState = remember { mutableStateOf(dayState.value) }

    // Options come from the last successful load, so the selects are empty until the first
    // response arrives.
    val stageOptions = stageOptionsState.value
    val shiftOptions = shiftOptionsState.value

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Filtrler", color = dzNavy, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        DzSelect(
            label = "Tapgyr",
            options = stageOptions,
            selected = stageOptions.firstOrNull { it.id == draftStageIdState.value },
            onSelect = { draftStageIdState.value = it.id },
            optionLabel = { option -> option.name + if (option.isCurrent) " (Häzirki)" else "" },
            clearLabel = "Ähli tapgyrlar",
            onClear = { draftStageIdState.value = null }
        )
        DzSelect(
            label = "Smena",
            options = shiftOptions,
            selected = shiftOptions.firstOrNull { it.id == draftShiftIdState.value },
            onSelect = { draftShiftIdState.value = it.id },
            optionLabel = { it.name },
            clearLabel = "Ähli smenalar",
            onClear = { draftShiftIdState.value = null }
        )
        DzSelect(
            label = "Gün tertibi",
            options = dayOptions,
            selected = dayOptions.firstOrNull { it.value == draftDayState.value },
            onSelect = { draftDayState.value = it.value },
            optionLabel = { it.label },
            clearLabel = "Ähli günler",
            onClear = { draftDayState.value = null }
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This writes the screen state directly, skipping the drafts, and clears the search
            // text as well as the filters, so the list reloads at once.
            DzButton(
                text = "Arassala",
                onClick = {
                    queryState.value = ""
                    stageIdState.value = null
                    shiftIdState.value = null
                    dayState.value = null
                    sheetOpenState.value = false
                },
                modifier = Modifier.weight(1f),
                outlined = true
            )
            // All three drafts are copied in one click handler, so the effect sees the new keys
            // together and reloads once.
            DzButton(
                text = "Filtrle",
                onClick = {
                    stageIdState.value = draftStageIdState.value
                    shiftIdState.value = draftShiftIdState.value
                    dayState.value = draftDayState.value
                    sheetOpenState.value = false
                },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Edits one class's position in two ways: a typed number saved with setDisplayOrder, or one-step
 * up/down moves that renumber the whole loaded list with reorderClasses.
 */
@Composable
private fun ClassOrderSheet(
    item: ClassItem,
    list: List<ClassItem>,
    listIdx: Int,
    repository: ClassesRepository,
    canEdit: Boolean,
    onClose: () -> Unit,
    onSaved: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Input starts as the class's current displayOrder as text.
    val orderState = remember { mutableStateOf(item.displayOrder.toString()) }
    val savingState = remember { mutableStateOf(false) }
    var orderStr by orderState
    var saving by savingState
    // Position in the loaded list, or -1 if absent, in which case the move buttons are not shown.
    val fromIdx = list.indexOfFirst { it.classId == item.classId }

    // Runs one save action at a time and reports its result.
    fun save(action: suspend () -> Result<Unit>) {
        // Rejects a second action while one is saving; the Save button and the move buttons share
        // this guard. On success onSaved closes the sheet and reloads; on failure the error is
        // shown and the sheet stays open.
        if (saving) return
        saving = true
        scope.launch {
            action()
                .onSuccess {
                    DzMessenger.show("Synplaryň tertibi üýtgedildi")
                    onSaved()
                }
                .onFailure { DzMessenger.error(it) }
            // Reset after either outcome so another action can run.
            saving = false
        }
    }

    // Moves the class by delta places and saves the new order of all classes.
    fun move(delta: Int) {
        // With A,B,C,D and fromIdx 2 (C), delta -1 removes C to give A,B,D, then inserts at 1 for
        // A,C,B,D; delta +1 inserts at 3 for A,B,D,C.
        val reordered = list.toMutableList()
        // The button enable checks keep delta + fromIdx inside the list.
        reordered.add(delta + fromIdx, reordered.removeAt(fromIdx))
        save {
            repository.reorderClasses(
                reordered.mapIndexed { index, cls -> ClassOrderItem(cls.classId, index + 1) }
            )
        }
    }

    DzFormSheet(
        title = "Tertip: ${item.name}",
        onDismiss = onClose,
        onSave = {
            save {
                // Text that isn't a valid Int, such as an empty field, falls back to the current
                // order instead of failing.
                repository.setDisplayOrder(item.classId, orderStr.toIntOrNull() ?: item.displayOrder)
            }
        },
        saving = saving,
    ) {
        // listIdx here carries the screen's total count and fromIdx the row's position.
        classOrderSheetContent(list, listIdx, fromIdx, orderState, savingState, { move(it) }, canEdit)
    }
}

@Composable
private fun ColumnScope.classOrderSheetContent(
    items: List<ClassItem>,
    total: Int,
    index: Int,
    inputState: MutableState<String>,
    busyState: MutableState<Boolean>,
    onMove: (Int) -> Unit,
    reorderable: Boolean,
) {
    // The label marks 0 as the unordered value; ClassCardContent shows no order chip for values of
    // 0 or less.
    val typeLabel = "\u2116 (0 — tertipsiz)"
    // Input is cut to five characters, so a typed number stays well inside the Int range for
    // toIntOrNull.
    val onInputChange: (String) -> Unit = { inputState.value = it.take(5) }
    DzIntInput(
        label = typeLabel,
        value = inputState.value,
        onValueChange = onInputChange,
    )
    // Move buttons need reordering allowed, the class present in the loaded list and at least two
    // rows.
    if (reorderable && index >= 0 && items.size > 1) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Moves the class one position up (-1) or down (+1) in the loaded list
            DzButton("Ýokary", { onMove(-1) }, modifier = Modifier.weight(1f), enabled = !busyState.value && index > 0, leadingIcon = Icons.Default.ArrowUpward, compact = true)
            // Down is disabled at the last loaded row and while saving.
            DzButton("Aşak", { onMove(1) }, modifier = Modifier.weight(1f), enabled = !busyState.value && index < items.lastIndex, leadingIcon = Icons.Default.ArrowDownward, compact = true)
        }
        // Reminds the user that only the loaded rows are renumbered, showing that count beside the
        // server total.
        Text("Ýokary / Aşak ýüklenen ${items.size} synpy (jemi ${total}) sanawdaky tertibi boýunça täzeden belgileýär.", color = DzMuted, fontSize = 11.sp)
    }
}
@Composable
private fun ClassCard(item: ClassItem, canEdit: Boolean, canDelete: Boolean, onView: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit, onReorder: (() -> Unit)? = null) {
    // Status codes map to three colours: "active", "upcoming" and any other code.
    val statusCode = item.statusCode
    val statusColor = if (statusCode == "active") {
        Color(0xFF10B981)
    } else {
        if (statusCode == "upcoming") {
            Color(0xFFF59E0B)
        } else {
            Color(0xFF9CA3AF)
        }
    }
    // Actions are listed in a fixed order: view always, then edit, reorder and delete when
    // allowed.
    val actions = buildList {
        add(
            DzAction(
                "Giňişleýin görmek",
                Icons.Default.Visibility,
                onClick = onView,
            ),
        )
        // Either the per-class flag or the screen-level permission is enough to offer edit.
        if (item.canEdit || canEdit) {
            add(
                DzAction(
                    "Üýtgetmek",
                    Icons.Default.Edit,
                    onClick = onEdit,
                ),
            )
        }
        // Present only when the screen passed a reorder callback, which it does for admins.
        if (onReorder != null) {
            add(
                DzAction(
                    "Tertibini üýtgetmek",
                    Icons.Default.SwapVert,
                    onClick = onReorder,
                ),
            )
        }
        // As with edit, either the per-class flag or the ClassesDelete permission offers delete.
        if (item.canDelete || canDelete) {
            add(
                DzAction(
                    "Pozmak",
                    Icons.Default.Delete,
                    destructive = true,
                    onClick = onDelete,
                ),
            )
        }
    }
    // Tapping the card does the same as the view action, including its ownership check.
    DzCard(
        onClick = onView,
    ) {
        ClassCardContent(item, statusColor, actions)
    }
}

// Card content for one class: a header row with the order chip, name, status badge and
// actions menu, then a grid of details and a row of teacher and room cells.
@Composable
fun ClassCardContent(item: ClassItem, statusColor: Color, actions: List<DzAction>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The order chip appears only for a positive order, so 0 shows none.
        if (item.displayOrder > 0) {
            DzChip("#${item.displayOrder}")
            Spacer(Modifier.width(6.dp))
        }
        Box(Modifier.size(10.dp).clip(RoundedCornerShape(2.dp)).background(statusColor))
        Spacer(Modifier.width(8.dp))
        Text(
            item.name, fontWeight = FontWeight.Bold, fontSize = 16.sp,
            color = DzTeal, modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
        // The badge follows the same status codes as the square before the name.
        DzBadge(
            text = item.statusText,
            color = when (item.statusCode) {
                "active" -> BadgeColor.SUCCESS
                "upcoming" -> BadgeColor.WARNING
                else -> BadgeColor.NEUTRAL
            }
        )

        DzMoreActionsButton(item.name, actions)
    }

    Spacer(Modifier.height(6.dp))
    // One-pixel line separating the header from the details.
    Box(Modifier.fillMaxWidth().height(1.dp).background(DzBorderLight))
    Spacer(Modifier.height(8.dp))

    // 2-column info grid
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        GridCell("Ders", item.subjectName, Modifier.weight(1f))
        GridCell("Wagty", item.time, Modifier.weight(1f))
    }
    Spacer(Modifier.height(6.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f)) {
            Text("Günleri", color = DzMuted, fontSize = 11.sp)
            // A null day string shows a dash, while a blank one is passed to the chip unchanged,
            // unlike GridCell.
            DzChip(item.classDays ?: "—")
        }
        Column(Modifier.weight(1f)) {
            Text("Talyplar", color = DzMuted, fontSize = 11.sp)
            // Student count shown as a chip with its own fixed colours.
            DzChip("${item.studentCount} talyp", Color(0xFF047857), Color(0xFFECFDF5))
        }
    }
    Spacer(Modifier.height(6.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        GridCell("Mugallym", item.teacherName, Modifier.weight(1f))
        GridCell("Otag", item.roomName, Modifier.weight(1f))
    }
}

// Label above its value; a missing or blank value shows a dash.
@Composable
fun GridCell(
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    valueColor: Color = DzNavy,
) {
    Column(modifier = modifier) {
        Text(label, color = DzMuted, fontSize = 11.sp)
        // Null, empty and whitespace-only values all show a dash; longer values are cut to two
        // lines.
        Text(
            text = value?.takeIf { it.isNotBlank() } ?: "—",
            color = valueColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
