package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.ExamDetailDto
import com.velsara.app.feature.classes.data.SaveExamRequest
import com.velsara.app.feature.classes.data.SaveExamStudent

import kotlinx.coroutines.launch

internal val quickScores = listOf(100, 95, 90, 85, 80, 75, 70, 60, 50)

/**
 * Drives create and edit of one exam. It loads either the saved exam (examId > 0) or a starting
 * template for classId, copies that data into local state and sends the edited state back through
 * updateExam or createExam. On success it shows a message and calls onBack.
 */
@Composable
fun ExamEditScreen(
    classId: Int,
    examId: Int?,
    repository: ClassesRepository,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // A null, zero or negative examId means create mode, so the screen calls initExam(classId) and
    // keeps the default title.
    val isEdit = examId != null && examId > 0

    val exam = remember { mutableStateOf<ExamDetailDto?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }

    // This is the default title for create mode. In edit mode the loaded dto.title replaces it.
    val title = remember { mutableStateOf("Synag 1") }
    val date = remember { mutableStateOf(DzDates.todayIso()) }
    val search = remember { mutableStateOf("") }
    // A snapshot list, so clearing it or adding to it recomposes the counters, the filter and the
    // rows that read it.
    val students: SnapshotStateList<EditableGrade> = remember { mutableStateListOf() }

    // Incremented on retry to re-run the load effect.
    val reloadCount = remember { mutableStateOf(0) }
    // Keyed on reloadCount, so this runs once on first composition and again each time retry
    // increments the counter. It clears any earlier error before it reloads.
    LaunchedEffect(reloadCount.value) {
        errorMessage.value = null
        // isEdit already guarantees examId is non-null at this point.
        val result = if (isEdit) repository.getExamDetail(examId!!) else repository.initExam(classId)
        result.onSuccess { dto ->
            exam.value = dto
            if (isEdit) title.value = dto.title
            // take(10) keeps only the leading "YYYY-MM-DD" part of a longer timestamp string. A
            // blank server date leaves today's default in place.
            if (dto.date.isNotBlank()) date.value = dto.date.take(10)
            // Clearing first makes a reload replace the rows instead of appending duplicates.
            students.clear()
            students += dto.students.map {
                EditableGrade(it.studentId, it.userName, it.attended, it.grade, it.note, it.isRetake, it.originalGrade)
            }
        }.onFailure { errorMessage.value = it.message ?: "Maglumatlar ýüklenmedi" }
        // This runs after both success and failure, so the spinner always stops.
        isLoading.value = false
    }

    val d = exam.value
    // Until the exam loads, editing counts as allowed, and the locked banner and chip stay hidden.
    val canEdit = d?.canEdit ?: true

    // Every row that is not attended counts as absent. For example, 12 students with 9 attended
    // gives 3 absent.
    val submitted = students.count { it.attended }
    val absent = students.size - submitted
    // A blank query keeps every student. Otherwise the query is a case-insensitive substring match
    // on userName, recomputed on each recomposition.
    val filtered = students.filter {
        search.value.isBlank() || it.userName.contains(search.value, ignoreCase = true)
    }

    // The checks run in order: lock, then title, then date. The first one that fails shows its
    // message and returns before saving is set, so no request is sent.
    fun save() {
        when {
            !canEdit -> { DzMessenger.show("Synag netijeleri girizileninden 24 sagat geçen soň ony üýtgetmek gadagan!"); return }
            title.value.isBlank() -> { DzMessenger.show("Synag adyny giriziň"); return }
            date.value.isBlank() -> { DzMessenger.show("Senäni saýlaň"); return }
        }
        saving.value = true
        // The title is trimmed. Grades go only for attended students, so an absent student always
        // sends null whatever grade is still stored. isRetake is sent only when editing and is
        // null on create.
        val req = SaveExamRequest(
            title = title.value.trim(),
            date = date.value,
            students = students.map {
                SaveExamStudent(
                    studentId = it.studentId,
                    attended = it.attended,
                    grade = if (it.attended) it.grade else null,
                    note = it.note,
                    isRetake = if (isEdit) it.isRetake else null,
                )
            },
        )
        // The request runs in the screen's composition scope, so leaving the screen cancels it.
        scope.launch {
            val r = if (isEdit) repository.updateExam(examId!!, req) else repository.createExam(classId, req)
            r.onSuccess { resp ->
                val sms = if (resp.smsCount > 0) " (${resp.smsCount} sany SMS nobata goýuldy)" else ""
                DzMessenger.show((if (isEdit) "Synag üstünlikli üýtgedildi!" else "Synag üstünlikli goşuldy!") + sms)
                onBack()
            }.onFailure { DzMessenger.show(it.message ?: "Synag ýatda saklanmady") }
            // This is reset after both outcomes, so the button's loading state ends even when the
            // save fails.
            saving.value = false
        }
    }

    // The subtitle joins whichever of className and teacherName are non-blank with " • ". If both
    // are missing, no subtitle is shown.
    Scaffold(
        topBar = {
            DzTopBar(
                title = if (isEdit) "Synagy üýtgetmek" else "Täze synag",
                subtitle = listOfNotNull(
                    d?.className?.takeIf { it.isNotBlank() },
                    d?.teacherName?.takeIf { it.isNotBlank() },
                ).joinToString(" • ").ifBlank { null },
                onBack = onBack,
            )
        },
        bottomBar = {
            if (d != null) {
                // The bottom bar appears only once exam data exists. It shows the attended and
                // absent totals, plus either the save button or a locked chip.
                Surface(color = Color.White, shadowElevation = 8.dp) {
                    Row(
                        Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("✓ Gatnaşdy: $submitted", color = Color(0xFF16A34A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text("✕ Ýok: $absent", color = dzRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                        if (canEdit) {
                            // A function reference, so every tap runs the same validation and
                            // request path.
                            DzButton("Ýatda sakla", ::save, loading = saving.value)
                        } else {
                            DzChip("🔒 Petiklenen", Color(0xFFB45309), Color(0xFFFFFBEB))
                        }
                    }
                }
            }
        },
    ) { padding ->
        when {
            // The order matters here. Loading wins first, and the error view shows only while no
            // exam data exists.
            isLoading.value -> DzLoadingBox(Modifier.padding(padding))
            // onRetry sets isLoading before bumping reloadCount, so the spinner covers the
            // effect's rerun.
            errorMessage.value != null && d == null -> DzErrorState(
                message = errorMessage.value!!,
                modifier = Modifier.padding(padding),
                onRetry = { isLoading.value = true; reloadCount.value++ },
            )
            d != null -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // This warning banner appears only when the loaded exam reports canEdit as
                    // false.
                    if (!canEdit) item {
                        Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFFFFF3CD), modifier = Modifier.fillMaxWidth()) {
                            Text(
                                "Käbir talyplara synagyň peti goýldy. Sebäp: Synag girizilenine 24 sagatdan geçdi.",
                                modifier = Modifier.padding(14.dp), color = Color(0xFF856404), fontSize = 13.sp,
                            )
                        }
                    }
                    item {
                        DzCard {
                            DzInput(title.value, { title.value = it }, "Synag ady", null, "Mysala: Synag 1, Aralyk synagy...", null, required = true, enabled = canEdit)
                            Spacer(Modifier.height(10.dp))
                            DzDatePicker("Sene", date.value, { date.value = it }, enabled = canEdit, required = true, showDay = true)
                            Spacer(Modifier.height(10.dp))
                            // Read-only teacher field. Its change handler ignores input.
                            DzInput(d.teacherName ?: "", {}, "Mugallym", enabled = false)
                        }
                    }
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Talyplar (${students.size})", Modifier.weight(1f), color = dzNavy, fontWeight = FontWeight.Bold)
                            // Marking everyone as attended leaves existing grades untouched.
                            TextButton(onClick = { students.forEach { s -> s.attended = true } }, enabled = canEdit) {
                                Text("Ählüsini “Gatnaşdy” et", color = dzNavy, fontSize = 12.sp)
                            }
                            // Marking everyone as absent also clears each grade, matching the null
                            // grade that save sends for absent students.
                            TextButton(onClick = { students.forEach { s -> s.attended = false; s.grade = null } }, enabled = canEdit) {
                                Text("Ählüsini “Ýok” et", color = dzNavy, fontSize = 12.sp)
                            }
                        }
                    }
                    // The search field appears only for more than five students. The filter still
                    // applies any query already typed.
                    if (students.size > 5) item {
                        DzSearchField(search.value, { search.value = it }, placeholder = "Talyp ady boýunça gözle...")
                    }
                    // Keying rows by studentId keeps each card's identity while the filter
                    // changes. The previous-fail flag is shown only in edit mode.
                    itemsIndexed(filtered, key = { _, st -> st.studentId }) { idx, s ->
                        DzCard { ExamEditCardContent(s, idx, isEdit, canEdit) }
                    }
                }
            }
        }
    }
}

/**
 * A fixed 44×40 dp outlined button with zero horizontal content padding, so a short label fits
 * inside the narrow width.
 */
@Composable
internal fun StepButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.size(44.dp, 40.dp),
        enabled = enabled,
        contentPadding = PaddingValues(horizontal = 0.dp),
    ) { Text(text, color = dzNavy, fontSize = 12.sp) }
}
