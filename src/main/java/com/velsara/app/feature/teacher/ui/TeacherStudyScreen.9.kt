/*
 * Builds the Compose pieces of a teacher's homework screen: a group's task list as cards,
 * confirmed deletion of a task, and a form for a new task. After a card action or a deletion, both
 * the task list loadable and store.home are reloaded. The selected task lives in a shared
 * MutableState that is handed to homeworkPanelLambda6. The form keeps its fields in remembered
 * state, checks picked attachments, and passes everything to homeworkFormLambda17 inside a card.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.rememberMultiFilePicker
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.portal.HomeworkFileRules
import com.velsara.app.core.ui.portal.Loadable
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import com.velsara.app.feature.teacher.data.TeacherHomeworkListDto
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto

// Content of the homework panel once the task list is loaded: a note when the group
// has no tasks, otherwise one card per task.
@Composable
private fun homeworkPanelLambda9(
    store: TeacherPortalStore,
    loadable: Loadable<TeacherHomeworkListDto>,
    state: MutableState<TeacherHomeworkTaskDto?>,
    list: TeacherHomeworkListDto
) {
    // An empty list still reaches the loop below, which then draws nothing, so the note is the
    // only content.
    if (list.tasks.isEmpty()) {
        PpNote(L.hwNoneInGroup)
    }
    for (dto in list.tasks) {
        // Each card gets two callbacks: one passes this task and the shared state to
        // homeworkPanelLambda6, the other reloads the list and home data.
        HomeworkTaskCard(store, dto, { homeworkPanelLambda6(state, dto) }, {
            loadable.reload()
            store.home.reload()
        })
    }
}

// Confirmed deletion of a homework task: closes the dialog, deletes, then reloads the list and home data.
private fun confirmHomeworkDelete(
    store: TeacherPortalStore,
    dto: TeacherHomeworkTaskDto,
    state: MutableState<TeacherHomeworkTaskDto?>,
    loadable: Loadable<TeacherHomeworkListDto>
) {
    homeworkPanelLambda6(state, null)
    // The run key carries the task id, so task 42 runs under "hwdel:42". The reloads happen only
    // in the completion block.
    store.run("hwdel:" + dto.id, { store.repo.deleteHomework(dto.id) }) {
        loadable.reload()
        store.home.reload()
    }
}

@Composable
private fun HomeworkForm(store: TeacherPortalStore, dto: TeacherGroupDto, function: () -> Unit) {
    val screen = remember { mutableStateOf("home") }
    val title = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    // The due date defaults to two days after today and is kept as text.
    val dueDate = remember { mutableStateOf(DzDates.plusDays(DzDates.today(), 2).toString()) }
    val maxScore = remember { mutableStateOf("5") }
    val files = remember { mutableStateListOf<PickedFile>() }
    // For classId 7 this gives "hwnew:7".
    val runKey = "hwnew:" + dto.classId
    val launch = rememberMultiFilePicker(DzPickType.ANY) { picked ->
        for (file in picked) {
            // Each picked file is checked on its own, so one rejected file does not stop the rest
            // of the batch.
            val problem = HomeworkFileRules.problem(file)
            if (problem != null) {
                DzMessenger.show(problem)
                continue
            }
            // At most five attachments per homework
            if (files.size >= 5) {
                // With four files already attached, picking three adds one and rejects the other
                // two.
                DzMessenger.show(L.hwFilesMax)
                continue
            }
            files.add(file)
        }
    }
    PpCard(gap = 12.dp) {
        // The card's scope is passed as this so the form content is laid out inside the card.
        homeworkFormLambda17(files, launch, store, runKey, dto, function, screen, title, body, dueDate, maxScore, this)
    }
}

// Readers of the form's text states.
private fun homeworkFormLambda1(state: MutableState<String>): String = state.value

private fun homeworkFormLambda4(state: MutableState<String>): String = state.value

private fun homeworkFormLambda7(state: MutableState<String>): String = state.value

private fun homeworkFormLambda10(state: MutableState<String>): String = state.value

private fun homeworkFormLambda13(state: MutableState<String>): String = state.value
