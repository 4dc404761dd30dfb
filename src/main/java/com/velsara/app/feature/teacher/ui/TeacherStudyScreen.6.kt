/*
 * Backs the teacher's exam-scoring screen. Small accessors read and write Compose MutableState
 * holders, and selectExam and submitExam move the screen between the exam list, the open form and
 * the save call, while ExamChip and ScoreField draw the pieces. submitExam builds a
 * SaveExamRequest from the shown exam's students plus the typed scores, saves it through
 * TeacherPortalStore in the given coroutine scope, and clears the selection holders on success.
 * The same Boolean accessor names are reused on different holders, so what a holder means depends
 * on which argument it is passed as, not on the accessor used to read it.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.ExamDetailDto
import com.velsara.app.feature.classes.data.ExamItem
import com.velsara.app.feature.classes.data.SaveExamRequest
import com.velsara.app.feature.classes.data.SaveExamStudent
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun examItems(state: MutableState<List<ExamItem>>): List<ExamItem> = state.value

private fun examTitle(state: MutableState<String>): String = state.value

/**
 * Accessors like this one only forward to value and add no behavior, so any holder of the matching
 * type can be read through any of them.
 */
private var MutableState<Int?>.selectedExamId: Int?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isFormOpen: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private fun titleText(state: MutableState<String>): String = state.value

private fun examDetail(state: MutableState<ExamDetailDto?>): ExamDetailDto? = state.value

private var MutableState<Boolean>.isSubmitting: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isPickerOpen: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Int>.selectedIndex: Int
    get() = value
    set(value) {
        this.value = value
    }

/**
 * Closes the form before selecting, so picking an existing exam always leaves the form flag off.
 */
private fun selectExam(
    item: ExamItem,
    formState: MutableState<Boolean>,
    selectedState: MutableState<Int?>,
) {
    formState.isFormOpen = false
    selectedState.selectedExamId = item.id
}

private fun submitExam(
    exam: ExamDetailDto,
    scope: CoroutineScope,
    submittingState: MutableState<Boolean>,
    pickerState: MutableState<Boolean>,
    todayState: MutableState<Boolean>,
    titleState: MutableState<String>,
    existingExams: List<ExamItem>,
    scoreByStudentId: SnapshotStateMap<Int, String>,
    store: TeacherPortalStore,
    group: TeacherGroupDto,
    formState: MutableState<Boolean>,
    selectedState: MutableState<Int?>,
) {
    // Reentry guard read from submittingState; this function never writes that holder, so the
    // caller must set and clear it.
    if (submittingState.isSubmitting) return
    // pickerState stays true while the save runs and is set back to false on both success and
    // failure.
    pickerState.isPickerOpen = true
    // todayState chooses create versus edit: true means a new exam dated today, false means saving
    // the shown exam under its own title and date.
    val today = todayState.isFormOpen
    val title = if (today) {
        // A blank or whitespace title falls back to a numbered default, e.g. with 3 existing exams
        // it becomes "Synag 4".
        titleText(titleState).trim().ifBlank { "Synag ${existingExams.size + 1}" }
    } else {
        exam.title
    }
    // Keeps only the first ten characters of the stored exam date.
    val date = if (today) DzDates.todayIso() else exam.date.take(10)
    // Every student of the shown exam is sent; score text that does not parse as an integer, such
    // as "" or "9.5", becomes null and leaves attendance to the student's stored flag.
    val request = SaveExamRequest(
        title = title,
        date = date,
        students = exam.students.map { student ->
            val score = scoreByStudentId[student.studentId]?.toIntOrNull()
            // An entered score counts as attendance; the retake flag is only sent for existing exams.
            SaveExamStudent(
                student.studentId,
                score != null || student.attended,
                score,
                student.note,
                if (!today) student.isRetake else null,
            )
        },
    )
    // The exam id is read when the coroutine runs, using todayState's value at that time: null
    // asks the store to create a new exam, otherwise the selected exam is saved.
    scope.launch {
        store.saveExam(
            groupId = group.id,
            examId = if (todayState.isFormOpen) null else selectedState.selectedExamId,
            request = request,
        ).onSuccess {
            // On success all four holders are reset, returning the screen to the list with nothing
            // selected.
            formState.isFormOpen = false
            todayState.isFormOpen = false
            selectedState.selectedExamId = null
            pickerState.isPickerOpen = false
        }.onFailure {
            pickerState.isPickerOpen = false
        }
    }
}

@Composable
private fun ExamChip(
    label: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The RadioButton role lets accessibility services announce chips as one-of-many choices, and
    // the 48dp minimum height keeps a usable touch target.
    Column(
        modifier = Modifier
            .widthIn(min = 96.dp)
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) Pp.teal else Color.White)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            label,
            color = if (selected) Color.White else Pp.textSoft,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        Text(
            subtitle,
            color = if (selected) Color(0xFFE6FFF6) else Pp.muted,
            fontSize = 11.sp,
        )
    }
}

@Composable
private fun ScoreField(
    value: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    val shape = RoundedCornerShape(10.dp)
    // The Number keyboard only changes the on-screen keys; any text still reaches onValueChange,
    // and submitExam later turns non-integer text into null.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        textStyle = TextStyle(
            color = Pp.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        ),
        cursorBrush = SolidColor(Pp.teal),
        decorationBox = { innerTextField ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The placeholder is drawn beneath the inner field and only while the value is
                // blank.
                if (value.isBlank()) {
                    Text("Ball", color = Pp.muted, fontSize = 11.sp)
                }
                innerTextField()
            }
        },
        modifier = Modifier
            .size(72.dp, 40.dp)
            .clip(shape)
            .background(Pp.bg)
            .border(1.5.dp, Pp.line, shape),
    )
}
