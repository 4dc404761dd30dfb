package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.network.NetResult
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDivider
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorCenter
import com.velsara.app.core.ui.components.DzIcon
import com.velsara.app.core.ui.components.DzIcons
import com.velsara.app.core.ui.components.DzLoadingCenter
import com.velsara.app.core.ui.components.DzLoadingMore
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.OnNearEnd
import com.velsara.app.core.ui.theme.CS
import com.velsara.app.feature.classes.data.ClassItem
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.ShiftFilterOption
import com.velsara.app.feature.classes.data.StageFilterOption
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val dayOptions = listOf(
    DayOption("odd", "Täk günler (1, 3, 5)"),
    DayOption("even", "Jübüt günler (2, 4, 6)"),
    DayOption("everyday", "Her gün (1 - 6)")
)

@Composable
fun ClassesScreen(repository: ClassesRepository, sessionRepo: SessionRepository, onNavigate: (AppRoute) -> Unit) {
    val scope = rememberCoroutineScope()
    val isTeacher = sessionRepo.isTeacher()
    // Reception users see the add button even without the ClassesManage permission.
    val canModify = sessionRepo.can("ClassesManage") || sessionRepo.isReception()
    val pageSize = 50

    val items = remember { mutableStateListOf<ClassItem>() }
    var page by remember { mutableStateOf(1) }
    var total by remember { mutableStateOf(0) }

    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    var search by remember { mutableStateOf("") }
    var selectedStageId by remember { mutableStateOf<Int?>(null) }
    var selectedShiftId by remember { mutableStateOf<Int?>(null) }
    var selectedDays by remember { mutableStateOf<String?>(null) }
    var stages by remember { mutableStateOf<List<StageFilterOption>>(emptyList()) }
    var shifts by remember { mutableStateOf<List<ShiftFilterOption>>(emptyList()) }
    var stageFilterInitialized by remember { mutableStateOf(false) }

    var showFilterSheet by remember { mutableStateOf(false) }
    var orderClass by remember { mutableStateOf<ClassItem?>(null) }
    var classToDelete by remember { mutableStateOf<ClassItem?>(null) }
    var reloadKey by remember { mutableStateOf(0) }

    // Any change to these keys cancels the running load and starts again from the first page, and
    // bumping reloadKey reloads with the same filters. An empty search skips the delay, so
    // clearing the field reloads at once.
    LaunchedEffect(search, selectedStageId, selectedShiftId, selectedDays, reloadKey) {
        // Debounce typing before querying.
        if (search.isNotEmpty()) delay(400L)
        loadClasses(repository, pageSize, isTeacher, { loading = it }, { page = it }, { loadingMore = it }, { error = it }, search, selectedStageId, selectedShiftId, selectedDays, items, { total = it }, { stages = it }, { shifts = it }, { stageFilterInitialized = it }, replace = true)
    }

    val state = rememberLazyListState()
    state.OnNearEnd {
        // Paging is skipped while the first page or another page is loading, and once as many rows
        // are loaded as the server's total, so near-end callbacks do not start overlapping loads.
        if (loading || loadingMore || items.size >= total) return@OnNearEnd
        scope.launch {
            loadingMore = true
            loadClasses(repository, pageSize, isTeacher, { loading = it }, { page = it }, { loadingMore = it }, { error = it }, search, selectedStageId, selectedShiftId, selectedDays, items, { total = it }, { stages = it }, { shifts = it }, { stageFilterInitialized = it }, replace = false)
        }
    }

    // Counts only the stage, shift and day filters, not the search text. With a stage and days
    // set, the badge shows 2.
    val filterCount = listOfNotNull(selectedStageId, selectedShiftId, selectedDays).size

    Scaffold(
        topBar = {
            Column {
                DzTopBar(title = "Synplar", count = total, rightIcon = if (isTeacher) DzIcons.Class_ else DzIcons.People, activeFilters = filterCount, onFilterClick = { scope.launch { items.clear() }; showFilterSheet = true })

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
        floatingActionButton = { if (canModify) FloatingActionButton({ onNavigate(AppRoute.ClassForm("new")) }, containerColor = CS.Accent, contentColor = Color.White, shape = CircleShape) { DzIcon(DzIcons.Plus, tint = Color.White, size = 20) } }
    ) { pad ->
        Column(Modifier.padding(pad)) {
            DzSearchField(search, { search = it }, placeholder = if (isTeacher) "Synp gözle ýa-da adyňyzdan gözle..." else "Synp ady ýa-da mugallym...")
            DzDivider()
            when {
                loading && items.isEmpty() -> DzLoadingCenter(Modifier)
                // An error shows full-screen only when no rows are loaded. Retry clears it and
                // bumps reloadKey so the load effect runs again with the same filters.
                error != null && items.isEmpty() -> DzErrorCenter(error!!, { error = null; reloadKey++ }, Modifier)
                items.isEmpty() -> DzEmptyState(DzIcons.Class_, "Synp ýok", "Gözleg ýa filtr", Modifier)
                else -> LazyColumn(Modifier.fillMaxSize(), state = state, contentPadding = PaddingValues(bottom = 80.dp)) {
                    // Rows are keyed by id, so ids must be unique across all loaded pages or
                    // LazyColumn throws.
                    items(items, key = { it.id }) { classItem ->
                        val role = classItem.myRole
                        // Teachers always get the target styling; other users get it only for
                        // classes where their role is Teacher or Tutor.
                        val isTarget = isTeacher || role in listOf("Teacher", "Tutor")
                        // A tap opens the detail screen only when isOwnerOfClass accepts the
                        // class's teacherId; otherwise it does nothing.
                        ClassRow(classItem, isTarget, sessionRepo, onDetail = { if (sessionRepo.isOwnerOfClass(classItem.teacherId)) onNavigate(AppRoute.ClassDetail(classItem.id)) }, onOrder = { orderClass = classItem }, onEdit = { onNavigate(AppRoute.ClassForm(classItem.id.toString())) }, onDelete = { classToDelete = classItem })
                    }
                    if (loadingMore) item { DzLoadingMore() }
                }
            }
        }
    }

    if (showFilterSheet) {
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet({ showFilterSheet = false }, sheetState = sheetState, containerColor = Color.White) {
            // Clearing here empties only the search text; the filters change only through onApply,
            // which also closes the sheet.
            FilterSheetContent(selectedStageId, selectedShiftId, selectedDays, stages, shifts, search, { search = "" }, { showFilterSheet = false }, onApply = { s, sh, d -> selectedStageId = s; selectedShiftId = sh; selectedDays = d; showFilterSheet = false })
        }
    }

    // Reordering is allowed only with no search text, shift or days filter; a stage filter still
    // permits it. After a save, bumping reloadKey reloads the list in its new order.
    orderClass?.let { classItem ->
        ClassOrderSheet(classToOrder = classItem, allClasses = items, totalCount = total, repository = repository, canReorder = search.isBlank() && selectedShiftId == null && selectedDays == null, onDismiss = { orderClass = null }, onSaved = { orderClass = null; reloadKey++ })
    }

    classToDelete?.let { classItem ->
        DzConfirmDialog("Duýduryş", "\"${classItem.name}\" synpyny pozmak isleýärsiňizmi?", onConfirm = {
            scope.launch {
                // On success the row is removed locally instead of reloading, and total is clamped
                // so it never drops below zero. Any other result only closes the dialog and keeps
                // the row.
                when (repository.deleteClass(classItem.id)) {
                    is NetResult.Success -> { items.removeAll { it.id == classItem.id }; total = maxOf(0, total - 1); classToDelete = null }
                    else -> classToDelete = null
                }
            }
        }, onDismiss = { classToDelete = null })
    }
}
