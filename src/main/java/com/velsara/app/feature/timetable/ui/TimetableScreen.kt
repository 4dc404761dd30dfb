/*
 * Shows a timetable of lessons that can be narrowed by class and by a text search, with an
 * optional sheet for importing an XML timetable file. The screen keeps its selection, search text,
 * loaded lists and loading and error flags in remembered state. Two effects load data from the
 * repository: one loads classes once, and one reloads events whenever the class or a reload
 * counter changes. A refresh action, the error retry and a successful import all bump that counter
 * to fetch the events again. The import sheet uploads a picked file and reports back through
 * callbacks.
 */
package com.velsara.app.feature.timetable.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.rememberSingleFilePicker
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.timetable.data.TimetableClass
import com.velsara.app.feature.timetable.data.TimetableEvent
import com.velsara.app.feature.timetable.data.TimetableRepository
import kotlinx.coroutines.launch

// Parses "#RRGGBB" into an opaque color; anything else falls back to DzTeal.
private fun parseColor(hex: String?): Color = try {
    val s = hex?.removePrefix("#") ?: ""
    // A six-character value gets an opaque alpha prepended, so "1A2B3C" becomes "FF1A2B3C" and is
    // read as ARGB; "#ABC" has three characters and yields DzTeal, and non-hex text throws and
    // lands in the catch.
    if (s.length == 6) Color(("FF" + s).toLong(16)) else DzTeal
} catch (e: Exception) {
    DzTeal
}

@Composable
fun TimetableScreen(
    repository: TimetableRepository,
    canImport: Boolean = false,
    autoOpenImport: Boolean = false,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val classes = remember { mutableStateOf<List<TimetableClass>>(emptyList()) }
    val selectedClassId = remember { mutableStateOf<Int?>(null) }
    val events = remember { mutableStateOf<List<TimetableEvent>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // Counter whose only job is to be a key of the events effect, so incrementing it refetches
    // even when the class has not changed.
    val reloadKey = remember { mutableStateOf(0) }
    val searchQuery = remember { mutableStateOf("") }
    // The sheet starts open only when importing is allowed and was asked for on entry;
    // autoOpenImport alone has no effect.
    val showImportSheet = remember { mutableStateOf(canImport && autoOpenImport) }

    LaunchedEffect(Unit) {
        // A failure here is ignored, leaving the class list empty, so the selector offers no
        // options.
        repository.getClasses().onSuccess { classes.value = it }
    }

    // Keyed on both values, so changing the class cancels any running load and starts a new one.
    LaunchedEffect(selectedClassId.value, reloadKey.value) {
        isLoading.value = true
        loadError.value = null
        // A null id is passed through as is when no class is selected or the selection is cleared.
        repository.getEvents(selectedClassId.value)
            .onSuccess { events.value = it }
            .onFailure { loadError.value = it.message ?: "Sapak tertibi ýüklenmedi" }
        isLoading.value = false
    }

    // Recomputed on every recomposition. A blank query keeps all events; otherwise an event stays
    // when its title or room contains the text, ignoring case. An event with a null room can match
    // only by title, so "lab" keeps a title "Lab" or a room "Lab 2".
    val filtered = events.value.filter { e ->
        searchQuery.value.isBlank() ||
            e.title.contains(searchQuery.value, ignoreCase = true) ||
            (e.room?.contains(searchQuery.value, ignoreCase = true) ?: false)
    }

    Scaffold(
        topBar = {
            DzTopBar(L.timetable, "${filtered.size} sapak", onBack) {
                IconButton(onClick = { reloadKey.value++ }, content = ComposableSingletonsTimetableScreen.refreshIcon)
                DzOverflowMenu(buildList {
                    // The import action is added to the menu only when canImport is true; the
                    // export action is always present.
                    if (canImport) {
                        add(DzAction("AscTimetable XML Import", Icons.Default.Upload) {
                            showImportSheet.value = true
                        })
                    }
                    // Exports events.value, the list before the search filter is applied, with one
                    // column per lambda below.
                    add(dzExcelAction(scope, "Sapak_tertibi", "Tertip", events.value) {
                        col("Sapak / Çäre") { it.title }
                        col("Otag") { it.room }
                        col("Başlaýan wagty") { DzDates.toDmyTime(it.start) }
                        col("Gutarýan wagty") { DzDates.toDmyTime(it.end) }
                    })
                })
            }
        }
    ) { padding ->
        androidx.compose.foundation.layout.Column(Modifier.fillMaxSize().padding(padding)) {
            androidx.compose.foundation.layout.Column(
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                DzSelect(
                    label = "Synp",
                    options = classes.value,
                    selected = classes.value.firstOrNull { it.id == selectedClassId.value },
                    onSelect = { selectedClassId.value = it.id },
                    optionLabel = { it.name },
                    placeholder = "Ähli synplar",
                    onClear = { selectedClassId.value = null },
                )
                DzSearchField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    placeholder = "Ady ýa-da otag...",
                )
            }
            when {
                isLoading.value -> DzLoadingBox()
                loadError.value != null -> DzErrorState(
                    message = loadError.value!!,
                    onRetry = { reloadKey.value++ },
                )
                filtered.isEmpty() -> DzEmptyState("Sapak tapylmady", icon = Icons.Default.CalendarMonth)
                else -> LazyColumn(
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Event ids are used as item keys, so they must be distinct within the list.
                    items(filtered, key = { it.id }) { event ->
                        DzCard(title = event.title) {
                            DzInfoRow(icon = Icons.Default.Schedule, label = DzDates.toDmyTime(event.start))
                            // A null room adds no row, so cards without a room show only the start
                            // time.
                            if (event.room != null) DzInfoRow(icon = Icons.Default.MeetingRoom, label = event.room)
                        }
                    }
                }
            }
        }
    }

    // Drawn after the Scaffold so the sheet appears above the screen; a successful import closes
    // it and bumps the reload counter to refresh the events.
    if (showImportSheet.value) {
        AscImportSheet(
            repository = repository,
            onDismiss = { showImportSheet.value = false },
            onImported = {
                showImportSheet.value = false
                reloadKey.value++
            },
        )
    }
}

@Composable
private fun AscImportSheet(
    repository: TimetableRepository,
    onDismiss: () -> Unit,
    onImported: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val picked = remember { mutableStateOf<PickedFile?>(null) }
    val importing = remember { mutableStateOf(false) }
    // The returned launch lambda is passed to the button below, and the picker callback stores the
    // chosen file for confirm.
    val launch = rememberSingleFilePicker(DzPickType.XML) { picked.value = it }

    DzFormSheet(
        title = "AscTimetable XML Import",
        onDismiss = onDismiss,
        confirmLabel = "Ýükle we Import et",
        onConfirm = {
            val file = picked.value ?: return@DzFormSheet
            importing.value = true
            scope.launch {
                // On success the caller's callback runs, and on failure the error goes to
                // DzMessenger while the sheet stays open for another try.
                repository.importAsc(file)
                    .onSuccess { onImported() }
                    .onFailure { DzMessenger.error(it) }
                // Reset after either outcome so the sheet stops showing the saving state.
                importing.value = false
            }
        },
        saving = importing.value,
        confirmEnabled = picked.value != null,
    ) {
        DzAlert(
            message = "AscTimetable programmasyndan eksport edilen XML faýly saýlaň. Sapaklar we otaglar awtomatiki täzelener.",
            type = AlertType.INFO,
        )
        DzButton(
            text = picked.value?.name ?: "XML faýl saýla",
            onClick = launch,
            icon = Icons.Default.Upload,
            outlined = true,
        )
    }
}
