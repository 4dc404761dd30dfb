/*
 * Renders the attachment area of one homework task for a teacher: the file list with download, add
 * and delete actions, plus a centered score field decoration. Uploads and deletes run through the
 * store's run, and each calls onChanged afterwards so the caller can refresh the task. Deleting
 * takes two steps: tapping a file only records it as the target, and the confirm dialog performs
 * the removal.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.rememberMultiFilePicker
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import com.velsara.app.core.ui.portal.HomeworkFileList
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto

// Decoration of the score field: centered content with a dash placeholder while the value is empty.
@Composable
private fun ScoreFieldDecoration(value: String, inner: @Composable () -> Unit) {
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (value.isEmpty()) {
            Text("\u2014", color = Pp.muted, fontSize = 16.sp)
        }
        // The inner field is drawn after the placeholder, so in the shared centered Box it sits on
        // top of the dash.
        inner()
    }
}

@Composable
private fun HomeworkTaskFiles(
    store: TeacherPortalStore, dto: TeacherHomeworkTaskDto,
    onChanged: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Its keys are the set of files shown as downloading; the whole map is handed to
    // downloadHomeworkFile.
    val downloading = remember { mutableStateMapOf<HomeworkAttachmentDto, Boolean>() }
    var deleteTarget by remember { mutableStateOf<HomeworkAttachmentDto?>(null) }
    // Scoped by task id, so task 7 uses "hwfiles:7" and several tasks on screen keep separate busy
    // flags.
    val busyKey = "hwfiles:${dto.id}"
    val pickFiles = rememberMultiFilePicker(DzPickType.ANY) { picked ->
        store.run(busyKey) {
            // Each picked file becomes a (bytes, name, mime) triple.
            teachers.uploadHomeworkTaskFiles(
                dto.subjectId, dto.id,
                picked.map { Triple(it.bytes, it.name, it.mime) },
            )
            onChanged()
        }
    }
    HomeworkFileList(
        attachments = dto.attachments,
        downloading = downloading.keys,
        onDownload = { f -> downloadHomeworkFile(downloading, scope, store, f) },
        onDelete = if (dto.isMine) { f -> deleteTarget = f } else null,
    )
    // The add button shows only on own tasks with fewer than five files; at five it disappears.
    if (dto.isMine && dto.attachments.size < 5) {
        PpButton(
            L.hwAddFiles, pickFiles, Modifier.fillMaxWidth(), true,
            icon = Icons.Outlined.AttachFile,
            loading = busyKey in store.busy, height = 38.dp,
        )
    }
    deleteTarget?.let { f ->
        DzConfirmDialog(
            title = L.delete,
            message = f.name,
            confirmText = L.delete,
            cancelText = L.cancel,
            destructive = true,
            onConfirm = {
                deleteTarget = null
                store.run {
                    // This run has no busy key, so the add button shows no progress during
                    // deletion.
                    teachers.deleteHomeworkFile(f.id)
                    onChanged()
                }
            },
            onDismiss = { deleteTarget = null },
        )
    }
}
