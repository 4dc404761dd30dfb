package com.velsara.app.feature.students.ui

import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    // A reset uses the full-screen loading flag and restarts at page 1. An append uses the
    // separate loading-more flag.
    if (reset) { setLoading(loadingState, true); setPage(pageState, 1) } else setLoadingMore(loadingMoreState, true)
    setError(errorState, null)
    repository.getStudents(getPage(pageState), search = getSearch(searchState)).onSuccess { res ->
        if (reset) list.clear()
        // Ids already shown are skipped, so a page that overlaps earlier rows adds no duplicates.
        // After a reset the list is empty, so nothing is filtered.
        val existing = list.map { it.id }.toHashSet()
        list.addAll(res.items.filter { it.id !in existing })
        setTotal(totalState, res.total)
    }.onFailure { if (reset) setError(errorState, it.message ?: "Talyplar ýüklenmedi") else DzMessenger.error(it) }
    // Both flags are cleared on success and failure, so the loadMoreIfNeeded guard opens again.
    setLoading(loadingState, false); setLoadingMore(loadingMoreState, false)
}

private fun loadMoreIfNeeded(list: SnapshotStateList<StudentItem>, scope: CoroutineScope, loadingState: MutableState<Boolean>, loadingMoreState: MutableState<Boolean>, totalState: MutableState<Int>, pageState: MutableState<Int>, repository: StudentsRepository, errorState: MutableState<String?>, searchState: MutableState<String>) {
    // Returns while any load runs, so two pages never load at once. It also stops once the list
    // holds the total; before the first load both are 0, so nothing loads.
    if (isLoading(loadingState) || isLoadingMore(loadingMoreState) || list.size >= getTotal(totalState)) return
    // The page is raised before launching because loadStudents reads the page to fetch and only
    // sets it itself on reset.
    setPage(pageState, getPage(pageState) + 1)
    scope.launch { loadStudents(repository, loadingState, pageState, loadingMoreState, errorState, searchState, list, totalState, false) }
}

@Composable
fun StudentsTopBar(loadingState: MutableState<Boolean>, totalState: MutableState<Int>, repository: SessionRepository, scope: CoroutineScope, list: SnapshotStateList<StudentItem>, searchOpenState: MutableState<Boolean>, dialogOpenState: MutableState<Boolean>) {
    // The subtitle is hidden while loading, so a stale total is not shown.
    DzTopBar(title = L.students, subtitle = if (!isLoading(loadingState)) "Jemi: ${getTotal(totalState)} talyp" else null) {
        // Search and activity need StudentsManage or admin, while the add button needs
        // StudentsManage alone.
        if (repository.can("StudentsManage") || repository.isAdmin) {
            IconButton(onClick = { setSearchOpen(searchOpenState, true) }) { SmIcon("search") }
            IconButton(onClick = { setDialogOpen(dialogOpenState, true) }) { SmIcon("activity") }
        }
        // The export gets a copy taken at composition, not the live list that later pages change.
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
    if (repository.can("StudentsManage")) {
        FloatingActionButton(onClick = { onNavigate(AppRoute.StudentEdit(null)) }, containerColor = DzTeal, contentColor = Color.White) {
            SmIcon("plus")
        }
    }
}
