package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
            // Order matters: loading hides any error or list, and an error hides the list, so
            // stale rows never show while a load is running or has failed.
            loading.value -> DzLoadingBox()

            // The branch condition guarantees error is non-null here, which the !! relies on.
            error.value != null -> DzErrorState(
                message = error.value!!,
                onRetry = { tick.value = tick.value + 1 },
            )

            students.isEmpty() -> DzEmptyState(
                title = "Talyp tapylmady",
                icon  = Icons.Default.People,
            )

            else -> {
                LazyColumn(
                    state              = state,
                    contentPadding     = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Ids must be unique: LazyColumn rejects duplicate keys, and stable keys keep
                    // each card's state and the scroll position when rows are removed.
                    items(
                        items = students,
                        key   = { it.id },
                    ) { item ->
                        StudentCard(
                            item          = item,
                            session       = session,
                            onNavigate    = onNavigate,
                            onDelete      = { student -> selectedStudent.value = student },
                            onEdit        = { student -> editedStudent.value = student },
                            uriHandler    = uriHandler,
                        )
                    }

                    // The footer is an extra unkeyed item after every student row.
                    if (footerShown.value) {
                        item { StudentsScreenFooter() }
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
    isDeleting: MutableState<Boolean>,
) {
    // The selection is cleared at once, before the removal completes.
    selectedStudent.value = null
    scope.launch {
        // The student is passed explicitly because selectedStudent is already null at this point.
        removeStudent(studentsRepo, student, students, isDeleting)
    }

}


/**
 * Closes the menu, then opens the parents management route.
 */
private fun onParentsClick(
    onNavigate: (AppRoute) -> Unit,
    menuOpen: MutableState<Boolean>,
) {
    // The menu is closed first so it is not left open when the route changes.
    menuOpen.value = false
    onNavigate(AppRoute.ParentsManage)
}
