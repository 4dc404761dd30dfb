/*
 * Shows a paged, filterable list of classes, a tab for adding or editing a class, and a third view
 * opened from a list item. All state is remembered Compose state inside ClassesScreen. load
 * fetches one page from ClassesRepository, then either replaces or extends the list and fills the
 * stage and shift options. The first load runs on entry, and filter changes reload after a
 * debounce once filtersLoaded is set. A derived scroll condition calls loadMore, which advances
 * page before an appending load.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.feature.classes.data.ClassItem
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.ShiftFilterOption
import com.velsara.app.feature.classes.data.StageFilterOption
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ClassesScreen(pageSize: Int, useNoFilters: Boolean) {
    // Kept in remember, so the repository, the list and the state below survive recomposition but
    // reset when ClassesScreen leaves composition.
    val repository = remember { ClassesRepository() }
    // A snapshot list that load changes in place, so the list tab sees added items without getting
    // a new list reference.
    val classes = remember { mutableStateListOf<ClassItem>() }
    val tabs = listOf("Synplar", "Maglumat goş")
    var total by remember { mutableStateOf(0) }
    var page by remember { mutableStateOf(1) }
    var isLoading by remember { mutableStateOf(true) }
    var isAppending by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var searchQuery by remember { mutableStateOf("") }
    var stageId by remember { mutableStateOf<Int?>(null) }
    var filtersLoaded by remember { mutableStateOf(false) }
    var shiftId by remember { mutableStateOf<Int?>(null) }
    var nameQuery by remember { mutableStateOf("") }
    var stageOptions by remember { mutableStateOf<List<StageFilterOption>>(emptyList()) }
    var shiftOptions by remember { mutableStateOf<List<ShiftFilterOption>>(emptyList()) }
    var filterOpen by remember { mutableStateOf(false) }
    var selectedTab by remember { mutableStateOf(0) }
    var editingClass by remember { mutableStateOf<ClassItem?>(null) }
    var selectedClass by remember { mutableStateOf<ClassItem?>(null) }
    // The pending reload runs in scope, not in the effect's own coroutine, so restarting the
    // effect does not cancel it; keeping the job here lets the next key change cancel it by hand.
    val searchDebounceJob = remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()

    // A refresh starts again from the first page; otherwise the next page is appended.
    suspend fun load(refresh: Boolean) {
        if (refresh) {
            isLoading = true
            // Only a refresh resets page; loadMore advances page before calling load(false), so an
            // append reads the page that was already advanced.
            page = 1
        } else {
            isAppending = true
        }
        errorMessage = null
        // When useNoFilters is true, every filter argument is null, so the stored search, stage,
        // shift and name values never reach the request.
        repository.getClasses(
            page,
            pageSize,
            if (useNoFilters) null else searchQuery,
            if (useNoFilters) null else stageId,
            if (useNoFilters) null else shiftId,
            if (useNoFilters) null else nameQuery
        ).onSuccess { response ->
            if (refresh) {
                classes.clear()
            }
            classes.addAll(response.items)
            total = response.total
            // An empty option list in a response keeps the earlier options, so a page that omits
            // them does not empty the filter menus.
            if (response.stages.isNotEmpty()) {
                stageOptions = response.stages
            }
            if (response.shifts.isNotEmpty()) {
                shiftOptions = response.shifts
            }
            // The server's active stage is preselected only once, when no stage was chosen yet.
            if (!useNoFilters && !filtersLoaded) {
                filtersLoaded = true
                // Zero counts as no active stage. Setting stageId changes a key of the debounce
                // effect while filtersLoaded is already true, so one more refresh follows with the
                // preselected stage.
                if (stageId == null && response.activeStageId != null && response.activeStageId != 0) {
                    stageId = response.activeStageId
                }
            }
        }.onFailure { e ->
            if (refresh) {
                // The fallback text is used only when the exception carries no message.
                errorMessage = e.message ?: "Synplar \u00fd\u00fcklenende s\u00e4wlik \u00fd\u00fcze \u00e7ykdy"
            } else {
                // A failed append moves page back, for example from 3 to 2, so the next loadMore
                // asks for the same page again instead of skipping it.
                page -= 1
                DzMessenger.error(e)
            }
        }
        // Both flags clear after success and after failure, which reopens the guards in loadMore
        // and shouldLoadMore.
        isLoading = false
        isAppending = false
    }

    // The guards stop overlapping loads and stop paging once every item is loaded; with total 45
    // and 40 loaded, page goes up by one and one more page is requested.
    val loadMore: () -> Unit = {
        if (!isLoading && !isAppending && classes.size < total) {
            page += 1
            scope.launch { load(false) }
        }
    }

    val listState = rememberLazyListState()

    // Use derivedStateOf to avoid recomposition on every scroll pixel
    val shouldLoadMore = remember {
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
                ?: return@derivedStateOf false
            // True when the last visible row is within the final three items; with 20 classes
            // loaded, index 17 or higher qualifies.
            lastVisibleItem.index >= classes.size - 3 &&
                !isLoading &&
                !isAppending &&
                classes.size < total
        }
    }

    LaunchedEffect(Unit) {
        // filtersLoaded is still false here, so the debounce effect skips its first run and the
        // screen does not load twice on entry.
        load(true)
    }

    LaunchedEffect(searchQuery, stageId, shiftId, nameQuery) {
        // Filter edits made before the first successful response never reload, and with
        // useNoFilters no edit ever does, because filtersLoaded stays false.
        if (filtersLoaded) {
            searchDebounceJob.value?.cancel()
            searchDebounceJob.value = scope.launch {
                // The delay is 330 ms; each key change within that time cancels the waiting job,
                // so only the last value triggers a load.
                delay(330)
                load(true)
            }
        }
    }

    LaunchedEffect(listState) {
        // snapshotFlow emits only when the derived value changes, so loadMore runs when it turns
        // true, and loadMore checks its guards again.
        snapshotFlow { shouldLoadMore.value }
            .collect { shouldLoad ->
                if (shouldLoad) {
                    loadMore()
                }
            }
    }

    fun selectClass(item: ClassItem) {
        selectedClass = item
        selectedTab = 0
    }

    fun showStarters(item: ClassItem) {
        selectedClass = item
        selectedTab = 2
    }

    fun startEdit(item: ClassItem) {
        editingClass = item
        selectedTab = 1
    }

    Scaffold(
        topBar = {
            DzTopBar(L.classes, if (!isLoading) "Jemi: $total synp" else null) {
                if (!useNoFilters) {
                    IconButton(onClick = { filterOpen = !filterOpen }) {
                        Icon(Icons.Default.Search, contentDescription = null)
                    }
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The starters view (2) has no tab of its own; it opens from the list, so the list's tab stays marked.
            TabRow(selectedTabIndex = if (selectedTab in tabs.indices) selectedTab else 0) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = {
                            if (index != 1) {
                                // Any tab other than the add tab clears editingClass, so a later
                                // visit to the add tab from the tab row no longer holds the edited
                                // class.
                                editingClass = null
                            }
                            selectedTab = index
                        },
                        text = { Text(title) }
                    )
                }
            }

            // Index 2 shows only when selectedClass is set; otherwise nothing is drawn below the
            // tabs.
            when (selectedTab) {
                0 -> ClassesListTab(
                    classes, listState, isLoading, isAppending,
                    errorMessage,
                    { errorMessage = null; scope.launch { load(true) } },
                    filterOpen, { filterOpen = it },
                    searchQuery, { searchQuery = it },
                    stageId, { stageId = it }, stageOptions,
                    shiftId, { shiftId = it }, shiftOptions,
                    nameQuery, { nameQuery = it },
                    useNoFilters,
                    ::selectClass, ::startEdit, ::showStarters
                )
                1 -> AddClassTab(editingClass) { index ->
                    selectedTab = index
                    // Only a return to the list refreshes it, and any old error is cleared first.
                    when (index) { 0 -> { errorMessage = null; scope.launch { load(true) } } } }
                2 -> selectedClass?.let { item ->
                    StarterTab(item) { index ->
                        selectedTab = index
                        // Returning to the list reloads it from the first page, as after adding a
                        // class.
                        if (index == 0) { errorMessage = null; scope.launch { load(true) } }
                    }
                }
            }
        }

    }
}
