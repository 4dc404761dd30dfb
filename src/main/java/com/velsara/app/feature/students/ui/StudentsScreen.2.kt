package com.velsara.app.feature.students.ui

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalUriHandler
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.OnNearEnd
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.delay

@Composable
fun StudentsScreen(
    repository: StudentsRepository,
    sessionRepo: SessionRepository,
    onNavigate: (AppRoute) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    val students = remember { mutableStateListOf<StudentItem>() }
    val total = remember { mutableStateOf(0) }
    // Pages are 1-based; a reset load starts again from page 1.
    val page = remember { mutableStateOf(1) }
    // Starts true so the first frame shows loading before the effect's first request runs.
    val isLoading = remember { mutableStateOf(true) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val search = remember { mutableStateOf("") }
    // Bumping this reruns the first-page load without touching the search text, e.g. after an
    // enrollment.
    val refreshKey = remember { mutableStateOf(0) }
    val studentToDelete = remember { mutableStateOf<StudentItem?>(null) }
    val studentToEnroll = remember { mutableStateOf<StudentItem?>(null) }
    // Shows the bulk password SMS sheet.
    val showBulkPassword = remember { mutableStateOf(false) }
    // Shows the bulk-create-parents sheet.
    val showBulkParents = remember { mutableStateOf(false) }

    // Reloads the first page; typed searches are debounced first.
    LaunchedEffect(search.value, refreshKey.value) {
        // Typing restarts this effect, which cancels a pending delay, so only a query left
        // unchanged for 400 ms loads. An empty query (cleared search or first load) reloads at
        // once.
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
    val onNearEnd = {
        loadNextPage(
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
    // Near-end scrolling asks for the next page with the current search text, so appended pages
    // match the filter.
    listState.OnNearEnd(onLoadMore = onNearEnd)

    Scaffold(
        topBar = { studentsTopBar(isLoading, total, sessionRepo, scope, students, showBulkParents, showBulkPassword) },
        floatingActionButton = { studentsFab(sessionRepo, onNavigate) },
    ) { paddingValues ->
        studentsContent(
            students,
            listState,
            onNavigate,
            sessionRepo,
            uriHandler,
            search,
            isLoading,
            errorMessage,
            refreshKey,
            studentToEnroll,
            studentToDelete,
            isLoadingMore,
            paddingValues,
        )
    }

    // Delete-confirm dialog, shown once a student has been picked for deletion.
    studentToDelete.value?.let { item ->
        DzConfirmDialog(
            "Duýduryş",
            "\"${item.fullName}\" talyby pozmak isleýärsiňizmi?",
            onConfirm = {
                confirmDelete(scope, studentToDelete, repository, item, students, total)
            },
            onDismiss = { studentToDelete.value = null },
        )
    }

    // A successful enrollment closes the sheet and bumps refreshKey, so the list reloads from page
    // 1 with fresh data.
    studentToEnroll.value?.let { student ->
        EnrollSheet(
            student = student,
            repository = repository,
            onDismiss = { studentToEnroll.value = null },
            onEnrolled = {
                studentToEnroll.value = null
                refreshKey.value = refreshKey.value + 1
            },
        )
    }

    if (showBulkPassword.value) {
        BulkPasswordSmsSheet(
            repository = repository,
            onDismiss = { showBulkPassword.value = false },
        )
    }

    // Creating closes the sheet before leaving for the Parents route, so it is not reopened on
    // return.
    if (showBulkParents.value) {
        BulkCreateParentsSheet(
            onDismiss = { showBulkParents.value = false },
            onCreate = {
                showBulkParents.value = false
                onNavigate(AppRoute.Parents)
            },
        )
    }
}
