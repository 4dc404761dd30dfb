/*
 * Backs the teacher homework screen. The submit helper copies the selected task ids and hands
 * store.run a lambda that calls store.createHomework with the form's state values, plus a
 * completion callback. HomeworkTaskCard keeps a per-task boolean swipe flag and passes it, with
 * the store and callbacks, to HomeworkTaskCardContent inside a PpCard. Small helpers read and
 * write the MutableState holders.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto

/**
 * Stores the value as given, with no trimming or validation.
 */
private fun homeworkFormUpdateState(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * selectedGroupId holds a whole TeacherGroupDto and may be null; it reaches createHomework
 * unchanged.
 */
private fun homeworkFormSubmit(
    store: TeacherPortalStore,
    childId: String,
    assignedTaskIds: SnapshotStateList<String>,
    selectedGroupId: TeacherGroupDto?,
    homeworkTitle: MutableState<String>,
    startDate: MutableState<String>,
    dueDate: MutableState<String>,
    homeworkType: MutableState<String>,
    taskDescription: MutableState<String>,
    onSubmitted: () -> Unit
) {
    // Snapshot the selection before the store runs the action asynchronously
    val assignedTaskIds2 = assignedTaskIds.toList()
    // The form fields are read inside the lambda, so createHomework sees their values at the
    // moment store.run invokes it, not at submit time; only the task id list is frozen beforehand.
    store.run(
        childId,
        {
            store.createHomework(
                selectedGroupId,
                homeworkTitle.value,
                startDate.value,
                dueDate.value,
                homeworkType.value,
                taskDescription.value,
                assignedTaskIds2
            )
        },
        onSubmitted
    )
}

@Composable
private fun HomeworkTaskCard(
    store: TeacherPortalStore,
    dto: TeacherHomeworkTaskDto,
    onCardClick: () -> Unit,
    onMarkCompleted: () -> Unit
) {
    val taskIdKey = dto.id
    // Reset whenever the card is bound to a different task
    val swipeState = remember(taskIdKey) { mutableStateOf(false) }

    PpCard(collapsedHeight = 8.dp) {
        HomeworkTaskCardContent(
            dto = dto,
            store = store,
            onMarkCompleted = onMarkCompleted,
            swipeState = swipeState,
            onCardClick = onCardClick
        )
    }
}

private fun homeworkTaskCardSwipeState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setHomeworkTaskCardSwipeState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
