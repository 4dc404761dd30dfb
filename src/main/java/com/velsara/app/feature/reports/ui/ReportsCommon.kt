/*
 * Shared pieces for report screens: a scaffold that shows either an error state or a lazy list,
 * with a loading overlay on top, plus an Excel export action, stage and branch dropdowns that
 * fetch their options once, a section heading, and rememberReport. rememberReport keeps data,
 * error and loading flag in one ReportState and reloads it when its keys or reloadKey change; its
 * isLoading and error fit the scaffold's isLoading and errorMessage parameters.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TableView
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.reports.data.FilterOption
import com.velsara.app.feature.reports.data.ReportsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

// ── Umumy kömekçi komponentler ───────────────────────────────────────────

@Composable
fun ReportScaffold(
    title: String,
    subtitle: String? = null,
    onBack: () -> Unit,
    isLoading: Boolean,
    errorMessage: String?,
    onRefresh: () -> Unit,
    actions: List<DzAction> = emptyList(),
    content: LazyListScope.() -> Unit
) {
    // The refresh button and the overflow menu are always in the top bar; the menu gets the
    // actions list even when it is empty.
    Scaffold(
        topBar = {
            DzTopBar(
                title = title,
                subtitle = subtitle,
                onBack = onBack,
                actions = {
                    IconButton(onClick = onRefresh, content = ComposableSingletonsReportsCommonKt.refreshIcon)
                    DzOverflowMenu(actions)
                }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            when {
                // The error replaces the list only while nothing is loading, so pressing retry
                // shows the list with the overlay rather than the old error.
                errorMessage != null && !isLoading -> {
                    DzErrorState(message = errorMessage, onRetry = onRefresh)
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        content = content
                    )
                }
            }
            // Drawn after the content in the same Box, so the overlay sits on top of either
            // branch.
            if (isLoading) DzLoadingBox()
        }
    }
}

/**
 * Standart Excel eksport-hereketi.
 */
fun excelAction(
    scope: CoroutineScope,
    repository: ReportsRepository,
    report: String,
    params: () -> Map<String, Any?>
): DzAction = DzAction(
    label = "Excel (.xlsx)",
    icon = Icons.Default.TableView,
    onClick = {
        scope.launch {
            // The message appears before the export request starts. params() is called only here,
            // at click time, so the export uses the filter values current at that moment, not
            // those from when the action was built.
            DzMessenger.show("Excel taýýarlanýar...")
            repository.export(report, params())
                .onSuccess { file -> DzFiles.share(file) }
                .onFailure { DzMessenger.error(it) }
        }
    }
)

// ── Tapgyr saýlaýjysy ────────────────────────────────────────────────────

/** Tapgyr saýlaýjysy – serwerden getiriji getirýär. */
@Composable
fun StageFilterSelect(
    repository: ReportsRepository,
    selectedId: Int?,
    onSelected: (Int?) -> Unit,
    modifier: Modifier = Modifier,
    autoSelectCurrent: Boolean = true,
    showClear: Boolean = false,
    regularOnly: Boolean = false
) {
    // The list stays empty until the fetch succeeds; a failed fetch leaves it empty with no
    // message.
    var stages by remember { mutableStateOf<List<FilterOption>>(emptyList()) }
    // Keyed on Unit, so the fetch runs once while this select is in composition. The regularOnly,
    // autoSelectCurrent and selectedId read inside are the values from when the effect started,
    // and later changes to them do not refetch.
    LaunchedEffect(Unit) {
        repository.getStagesFilter().onSuccess { all ->
            stages = if (regularOnly) all.filter { it.kind == 0 } else all
            if (autoSelectCurrent && selectedId == null) {
                (stages.firstOrNull { it.isCurrent } ?: stages.firstOrNull())?.let {
                    onSelected(it.id)
                }
            }
        }
    }
    // Null when selectedId is null or not yet in the loaded list, such as before the fetch
    // completes.
    val selected = stages.find { it.id == selectedId }
    // Clearing is offered only when showClear is true; otherwise onClear is null.
    DzSelect(
        label = "Tapgyr",
        items = stages,
        selected = selected,
        onSelect = { onSelected(it.id) },
        itemLabel = { it.name + if (it.isCurrent) " (Häzirki)" else "" },
        modifier = modifier,
        searchPlaceholder = "Ähli tapgyrlar",
        onClear = if (showClear) {
            { onSelected(null) }
        } else null
    )
}

/** Şahamça saýlaýjysy – serwerden getiriji getirýär. */
@Composable
fun BranchFilterSelect(
    repository: ReportsRepository,
    selectedId: Int?,
    onSelected: (Int?) -> Unit,
    modifier: Modifier = Modifier
) {
    var branches by remember { mutableStateOf<List<FilterOption>>(emptyList()) }
    LaunchedEffect(Unit) {
        // Unlike the stage select, nothing is chosen automatically and clearing is always offered;
        // a failed fetch leaves the list empty.
        repository.getBranchesFilter().onSuccess { branches = it }
    }
    DzSelect(
        label = "Şahamça",
        items = branches,
        selected = branches.find { it.id == selectedId },
        onSelect = { onSelected(it.id) },
        itemLabel = { it.name },
        modifier = modifier,
        searchPlaceholder = "Ähli şahamçalar",
        onClear = { onSelected(null) }
    )
}

// ── Bölek başlygy ────────────────────────────────────────────────────────

@Composable
fun SectionTitle(text: String, color: Color = DzNavy) {
    Text(
        text = text,
        color = color,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 4.dp)
    )
}

// ── Hasabat ýükleýji ─────────────────────────────────────────────────────

/** Hasabaty ýükleýär; açarlar ýa-da `reloadKey` üýtgände täzeden ýükleýär. */
@Composable
fun <T> rememberReport(
    vararg keys: Any?,
    loader: suspend () -> Result<T>
): ReportState<T> {
    // The same state object lives across reloads, so earlier data stays visible while a new load
    // runs; only error is reset at the start.
    val state = remember { ReportState<T>() }
    // Reading reloadKey as a key means any change to it restarts this effect and loads again, even
    // when keys are unchanged.
    LaunchedEffect(*keys, state.reloadKey) {
        state.isLoading = true
        state.error = null
        // A load cancelled by newer keys stops here: its failure must not overwrite the newer load's state.
        loader().also { ensureActive() }
            .onSuccess { state.data = it }
            .onFailure { state.error = it.message ?: "Hasabat ýüklenmedi" }
        // Runs after success or failure alike.
        state.isLoading = false
    }
    return state
}
