/*
 * Shows one class's exams as a searchable card list, with a button to add an exam and per-exam
 * actions to open or delete it. A keyed effect fetches the class's exams from the repository into
 * local state, and every recomposition filters that list by the search text before rendering.
 * Bumping the reload counter re-runs the fetch; the retry button does this, and so does a
 * successful delete. Delete is a two-step flow: a card button stores the target exam, which shows
 * a confirm dialog, and confirming launches the repository call.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.classes.data.ClassExamsResponse
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.ExamItem

import kotlinx.coroutines.launch

/**
 * Synaglar — searchable list of a class's exams with FAB,
 * per-exam card (title, date, locked chip, teacher, attended, average,
 * Üýtgetmek / Görmek / Pozmak actions).
 */
@Composable
fun ClassExamsScreen(
    classId: Int,
    repository: ClassesRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // Coroutines launched from this scope, such as the delete call, are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf<ClassExamsResponse?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // A counter used only as an effect key, so incrementing it forces a fresh fetch even when
    // classId is unchanged.
    var reloadKey by remember { mutableStateOf(0) }
    var query by remember { mutableStateOf("") }
    // A non-null value shows the delete confirm dialog for that exam; null means no dialog.
    var deleteTarget by remember { mutableStateOf<ExamItem?>(null) }

    // The effect restarts whenever classId or reloadKey changes, cancelling any fetch still
    // running.
    LaunchedEffect(classId, reloadKey) {
        // The full-screen loader appears only before the first successful load; later reloads keep
        // the old list on screen until new data arrives.
        isLoading = data == null
        error = null
        repository.getExams(classId)
            .onSuccess { data = it }
            .onFailure { error = it.message ?: "Synaglar ýüklenmedi" }
        // Runs after either outcome, so the loader always clears; on failure the old data is kept
        // but the error branch below takes precedence over it.
        isLoading = false
    }

    // A blank query keeps every exam. Otherwise an exam matches on a case-insensitive substring of
    // its title, teacher name (null treated as empty) or formatted date. For example, "ali"
    // matches an exam whose teacher is "Alisher" even if its title does not contain it.
    val filtered = (data?.exams.orEmpty()).filter { e ->
        query.isBlank() ||
            e.title.contains(query, ignoreCase = true) ||
            (e.teacherName.orEmpty()).contains(query, ignoreCase = true) ||
            e.dateFormatted.contains(query, ignoreCase = true)
    }

    // The subtitle joins the non-blank subject and stage names with a bullet and becomes null when
    // both are missing or blank, e.g. subject "Math" with blank stage gives just "Math".
    Scaffold(
        topBar = {
            DzTopBar(
                title = "Synaglar: ${data?.className.orEmpty()}",
                subtitle = listOfNotNull(
                    data?.subjectName?.takeIf { it.isNotBlank() },
                    data?.stageName?.takeIf { it.isNotBlank() },
                ).joinToString(" • ").takeIf { it.isNotBlank() },
                onBack = onBack,
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { onNavigate(AppRoute.ExamEdit(classId = classId, examId = null)) },
                containerColor = DzTeal,
                contentColor = Color.White,
            ) { Icon(Icons.Default.Add, contentDescription = "Täze synag") }
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The search field stays visible in every state below, so the query survives loading
            // and error states.
            DzSearchField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = "Synag ady, mugallym ýa-da sene...",
            )

            // The order matters: loading wins over error, and error wins over empty, so a failed
            // reload shows the error even if older data exists.
            when {
                isLoading -> DzLoadingBox()
                // Retry only bumps reloadKey; the effect above does the actual refetch.
                error != null -> DzErrorState(message = error!!, onRetry = { reloadKey++ })
                // Reached both when the class has no exams and when the query filters every exam
                // out.
                filtered.isEmpty() -> DzEmptyState(
                    title = "Synag ýazgysy ýok",
                    icon = Icons.Default.Assignment,
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The header counts all loaded exams, not the filtered ones, so with 12 exams
                    // and 3 matches it still reports 12.
                    item {
                        Text(
                            text = "Jemi: ${data?.exams?.size ?: 0} synag",
                            color = DzMuted,
                            fontSize = 12.sp,
                        )
                    }
                    // Items are keyed by exam id so cards keep their identity across filtering and
                    // reloads; Compose rejects duplicate keys, so ids must be unique within the
                    // list.
                    items(filtered, key = { it.id }) { exam ->
                        DzCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = exam.title,
                                    color = DzNavy,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 15.sp,
                                    modifier = Modifier.weight(1f),
                                )
                                // The lock chip is display only here; whether the card's buttons
                                // act as edit or view depends on canEdit, not isLocked.
                                if (exam.isLocked) {
                                    DzChip(
                                        text = "🔒 24 sagat geçdi",
                                        color = Color(0xFFB45309),
                                        bg = Color(0xFFFFFBEB),
                                    )
                                }
                            }
                            Text(
                                text = "📅 ${exam.dateFormatted}",
                                color = DzMuted,
                                fontSize = 12.sp,
                            )
                            Spacer(Modifier.height(6.dp))
                            Row(verticalAlignment = Alignment.Top) {
                                // The attendance cell shows attended over total grades, e.g. 18
                                // attended of 20 gives "18 / 20 talyp".
                                GridCell("Mugallym", exam.teacherName, Modifier.weight(1f))
                                GridCell(
                                    "Gatnaşan",
                                    "${exam.attendedCount} / ${exam.totalGrades} talyp",
                                    Modifier.weight(1f),
                                )
                            }
                            Spacer(Modifier.height(6.dp))
                            // A null average shows a neutral chip instead of a number.
                            if (exam.averageGrade != null) {
                                DzChip(
                                    text = "⭐ ${DzNum.fmt(exam.averageGrade)}",
                                    color = Color(0xFF047857),
                                    bg = Color(0xFFECFDF5),
                                )
                            } else {
                                DzChip(text = "Bahalandyrylmady")
                            }
                            Spacer(Modifier.height(8.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Both labels navigate to the same edit route with this exam's id;
                                // canEdit changes only the text and icon shown here.
                                DzButton(
                                    text = if (exam.canEdit) "Üýtgetmek" else "Görmek",
                                    onClick = { onNavigate(AppRoute.ExamEdit(classId, exam.id)) },
                                    modifier = Modifier.weight(1f),
                                    icon = if (exam.canEdit) Icons.Default.Edit else Icons.Default.Visibility,
                                    outlined = true,
                                )
                                // Disabled when the exam cannot be edited; clicking only records
                                // the target, and deletion waits for the dialog below.
                                DzButton(
                                    text = "Pozmak",
                                    onClick = { deleteTarget = exam },
                                    danger = true,
                                    icon = Icons.Default.Delete,
                                    enabled = exam.canEdit,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The exam is captured as ex, so the confirm handler still has its id after deleteTarget is
    // cleared.
    deleteTarget?.let { ex ->
        DzConfirmDialog(
            title = "Duýduryş",
            message = "\"${ex.title}\" (${ex.dateFormatted}) synagyny pozmak isleýärsiňizmi?",
            onConfirm = {
                deleteTarget = null
                scope.launch {
                    // deleteTarget is cleared before this call, so the dialog closes at once and a
                    // second confirm cannot be sent through it.
                    repository.deleteExam(ex.id)
                        .onSuccess {
                            DzMessenger.show("Synag pozuldy")
                            // Triggers a refetch; because data is already set, the list stays
                            // visible during it instead of the loader. On failure the list is left
                            // unchanged and only a message is shown.
                            reloadKey++
                        }
                        .onFailure { DzMessenger.error(it) }
                }
            },
            onDismiss = { deleteTarget = null },
        )
    }
}
