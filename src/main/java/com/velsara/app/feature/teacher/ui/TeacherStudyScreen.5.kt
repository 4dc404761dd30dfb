/*
 * Shows a teacher's exam list for one class group and lets them open an exam, enter scores for
 * each student and create a new exam. Two launched effects drive loading: the first fetches the
 * exam list and picks a default exam, and the second loads the selected exam's detail, or
 * initializes a new exam, and fills an editable score map. All panel state is keyed to the class
 * id plus the store's reload counter, so switching group or reloading discards it. Bumping the
 * pending counter makes the first effect fetch the list again without changing the selection.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.ExamDetailDto
import com.velsara.app.feature.classes.data.ExamItem
import com.velsara.app.feature.teacher.data.TeacherGroupDto

/**
 * Renders in a fixed order: the list's loading box or error, the exam chips, the detail editor
 * once loaded, then the add button when not creating. It returns early while the list is still
 * null.
 */
@Composable
private fun ExamPanel(store: TeacherPortalStore, group: TeacherGroupDto) {
    val scope = rememberCoroutineScope()
    // Every remember below is keyed on this, so it starts fresh when either part changes. For
    // example "12:0" becoming "12:1" clears the scores and the selection.
    val groupKey = "${group.classId}:${store.reloadKey}"

    var exams by remember(groupKey) { mutableStateOf<List<ExamItem>?>(null) }
    var listError by remember(groupKey) { mutableStateOf<String?>(null) }
    var examId by remember(groupKey) { mutableStateOf<Int?>(null) }
    var creating by remember(groupKey) { mutableStateOf(false) }
    var newName by remember(groupKey) { mutableStateOf("") }

    var detail by remember(groupKey) { mutableStateOf<ExamDetailDto?>(null) }
    val scores = remember(groupKey) { mutableStateMapOf<Int, String>() }
    var saved by remember(groupKey) { mutableStateOf(false) }
    var saving by remember(groupKey) { mutableStateOf(false) }
    // Starts at 0 rather than null so the list effect runs once on entry. The last callback passed
    // to saveExam increments it (from null it would become 1), which retriggers the list fetch.
    var pendingId by remember(groupKey) { mutableStateOf<Int?>(0) }

    // On success an existing selection is kept, so a refetch never jumps to another exam. A
    // failure only sets listError, which is shown only while exams is still null.
    LaunchedEffect(groupKey, pendingId) {
        store.classes.getExams(group.classId)
            .onSuccess { res ->
                exams = res.exams
                // Эхний удаад хамгийн сүүлийн шалгалтыг сонгоно; ингэснээр шууд оноо харагдана.
                if (examId == null && !creating) {
                    // Picks the exam with the greatest date. An empty list yields null and leaves
                    // nothing selected.
                    examId = res.exams.maxByOrNull { it.date }?.id
                }
            }
            .onFailure { listError = it.message ?: L.networkError }
    }

    // Сонгосон шалгалтыг (эсвэл шинэ шалгалт нээсэн) дүүргэнэ.
    LaunchedEffect(groupKey, examId, creating) {
        // Clearing first stops the detail and scores of the previously chosen exam from showing
        // while the new one loads. It also resets saved on every switch.
        detail = null
        saved = false
        scores.clear()

        val result = when {
            // Шинэ шалгалт — init.
            creating -> store.classes.initExam(group.classId)
            // examId is a delegated var, so it is not smart cast after the null check, hence the
            // non-null assertion.
            examId != null -> store.classes.getExamDetail(examId!!)
            else -> return@LaunchedEffect
        }
        result
            .onSuccess { d ->
                detail = d
                // Scores are kept as strings keyed by student id. A missing grade becomes an empty
                // field, not "0".
                d.students.forEach { scores[it.studentId] = it.grade?.toString() ?: "" }
                // Аль хэдийн оноотой шалгалтыг нээвэл хадгалагдсанаар тооцно.
                saved = !creating && d.students.any { it.grade != null }
            }
            .onFailure { DzMessenger.error(it) }
    }

    val list = exams
    // An error replaces the loading box only until a list arrives. Once exams is set, later
    // failures are not shown here.
    if (list == null) {
        // Алдаа бол "Уншиж байна" гэж зөөлрүүлэхгүйгээр алдаагаа шууд харуул.
        val error = listError
        if (error != null) PpNote(error)
        else Box(Modifier.fillMaxWidth().height(120.dp)) { DzLoadingBox(message = L.loading) }
        return
    }
    // While creating, the chip row is shown even for an empty list so the new exam's chip is
    // visible.
    if (list.isEmpty() && !creating) {
        PpNote(text = L.noExamsInGroup)
    } else {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Chips run from oldest to newest. Clicking one leaves creation mode and sets examId,
            // and the detail effect then reloads for that exam.
            list.sortedBy { it.date }.forEach { e ->
                ExamChip(
                    title = e.title,
                    date = e.dateFormatted,
                    selected = !creating && examId == e.id,
                    onClick = { creating = false; examId = e.id },
                )
            }
            // Chip for the exam being created. It is dated today, always highlighted and does
            // nothing when clicked.
            if (creating) {
                ExamChip(title = L.addExam, date = DzDates.todayDmy(), selected = true, onClick = {})
            }
        }
    }

    val d = detail
    if (d != null) {
        // Шинэ шалгалтын нэр.
        if (creating) {
            // The placeholder suggests the next number: with 3 existing exams it ends in 4.
            // Editing the name clears saved.
            DzInput(
                value = newName, onValueChange = { newName = it; saved = false },
                label = L.examName,
                placeholder = "Synag ${list.size + 1}",
            )
        }

        if (d.isLocked) PpNote(L.examLockedNote)

        // Баганын толгой
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        ) {
            Text(L.studentColumn, modifier = Modifier.weight(1f), color = Pp.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(L.scoreColumn, color = Pp.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }

        // One row per student, in the order of the loaded detail.
        d.students.forEach { st ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Initial(st.userName, st.studentId)
                Text(
                    st.userName,
                    modifier = Modifier.weight(1f).padding(start = 8.dp),
                    color = Pp.text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
                // The field is disabled when the exam is locked or canEdit is false. Input keeps
                // digits only, at most three, then caps the value. "1a50" becomes "150", which
                // exceeds 100 and is stored as "100". "abc" becomes "" and stays empty. Any edit
                // clears saved.
                ScoreField(
                    value = scores[st.studentId] ?: "",
                    enabled = !d.isLocked && d.canEdit,
                    onValueChange = { v ->
                        // Зөвхөн тоо, 0–100; 100-аас их үг хэлсэн ч 100 болгож дарна.
                        val digits = v.filter { c -> c.isDigit() }.take(3)
                        val n = digits.toIntOrNull() ?: 0
                        scores[st.studentId] = if (n > 100) "100" else digits
                        saved = false
                    },
                )
            }
        }

        // saveExam receives setter lambdas so it can change this panel's saved, saving, creating,
        // examId and pendingId.
        PpButton(
            text = if (saved) L.scoresSaved else L.saveScores,
            loading = saved || saving,
            enabled = !d.isLocked && d.canEdit,
            onClick = { saveExam(d, scope, creating, newName, list, scores, store, group, { saved = it }, { saving = it }, { creating = it }, { examId = it }, { pendingId = pendingId?.plus(1) ?: 1 }) },
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // Hidden while a new exam is being created. Pressing it clears the name and turns on creating,
    // which switches the detail effect to initExam.
    if (!creating) {
        PpButton(
            text = L.addExam,
            loading = true,
            icon = Icons.Default.Add,
            onClick = { creating = true; newName = "" },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
