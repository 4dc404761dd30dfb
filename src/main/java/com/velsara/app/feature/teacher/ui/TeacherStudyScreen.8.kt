/*
 * Builds the teacher's homework panel for one class and the handlers behind it. The panel reads a
 * per-class loadable list from the store and toggles the add form. It also hands a shared
 * confirm-dialog state to the list content, so a delete request made there raises the dialog here.
 * Picked files are filtered by the file rules and a five-file cap before one upload job runs
 * through store.run. Attachment opens are guarded per file id, and file deletion clears its dialog
 * before calling the API.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import com.velsara.app.core.ui.portal.HomeworkFileRules
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun HomeworkPanel(store: TeacherPortalStore, cls: TeacherGroupDto) {
    val hw = store.homeworkOf(cls.classId)
    // Keyed on classId, so the effect runs again when the panel is shown for another class.
    LaunchedEffect(cls.classId) { hw.ensure() }
    // Remembered per class id, so the form starts closed whenever a different class is shown.
    var showForm by remember(cls.classId) { mutableStateOf(false) }
    // Kept as a MutableState object, not only a delegate, because homeworkPanelContent and
    // deleteHomeworkTask receive it and set or clear it.
    val confirmTaskState = remember { mutableStateOf<TeacherHomeworkTaskDto?>(null) }
    var confirmTask by confirmTaskState

    PpButton(
        L.addHomeworkTo(cls.name),
        onClick = { showForm = !showForm },
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Default.Add,
    )
    // When the form reports done it is closed and the homework list is reloaded.
    if (showForm) HomeworkForm(store, cls) { showForm = false; hw.reload() }

    LoadableContent(hw) { list ->
        homeworkPanelContent(store, hw, confirmTaskState, list)
    }
    confirmTask?.let { t ->
        DzConfirmDialog(
            L.hwDelete,
            t.title + "\n\n" + L.hwDeleteConfirm,
            L.delete,
            L.cancel,
            { deleteHomeworkTask(store, t, confirmTaskState, hw) },
            { confirmTask = null },
            danger = true,
        )
    }
}

private fun onFilesPicked(
    store: TeacherPortalStore,
    tag: String,
    onDone: () -> Unit,
    task: TeacherHomeworkTaskDto,
    picked: List<PickedFile>,
) {
    val accepted = mutableListOf<PickedFile>()
    picked.forEach { f ->
        HomeworkFileRules.problem(f)?.let { DzMessenger.show(it); return@forEach }
        // At most 5 files per homework task, counting those already attached.
        if (task.attachments.size + accepted.size >= 5) {
            DzMessenger.show(L.hwFilesMax)
            return@forEach
        }
        accepted += f
    }
    // No job starts when every file was rejected; otherwise all accepted files go up in one run
    // under the caller's tag.
    if (accepted.isNotEmpty()) {
        store.run(tag, { uploadPickedFiles(accepted, store, task) }, onDone)
    }
}

private fun onAttachmentClick(
    opening: SnapshotStateMap<Int, Unit>,
    scope: CoroutineScope,
    store: TeacherPortalStore,
    f: HomeworkAttachmentDto,
) {
    // Ignore repeated taps while the same file is still being opened.
    if (opening.containsKey(f.id)) return
    opening[f.id] = Unit
    scope.launch {
        try {
            store.openAttachment(f)
        } finally {
            // Runs even if opening throws, so the id is freed and the file can be tapped again.
            opening.remove(f.id)
        }
    }
}

private fun deleteAttachment(
    store: TeacherPortalStore,
    dto: HomeworkAttachmentDto,
    onDone: () -> Unit,
    confirmFile: MutableState<HomeworkAttachmentDto?>,
) {
    // The dialog closes at once, before the delete request finishes.
    confirmFile.value = null
    // The tag carries the attachment id, so each file's delete runs under its own key.
    store.run("hwfiledel:" + dto.id, { store.api.deleteHomeworkFile(dto.id) }, onDone)
}
