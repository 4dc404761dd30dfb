/*
 * Manages video lessons. A subject chip filter drives the video list. A form uploads a new video
 * or edits one, a sheet adds and removes subjects, and a dialog confirms deletes. Subjects load
 * separately from the videos and are fetched again whenever subjectsKey is bumped. The screen
 * bumps it after a save or a delete, and the subjects sheet receives it too, so the per-subject
 * counts stay current. The video form reports through onClose whether it saved, and the screen
 * reloads only then.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.files.DzPickType
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.displayName
import com.velsara.app.core.files.rememberPlatformFilePicker
import com.velsara.app.core.files.rememberSingleFilePicker
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.VideoItem
import com.velsara.app.feature.cms.data.VideoSubject
import io.github.vinceglb.filekit.PlatformFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The video lessons by subject: upload or edit one, delete, and manage the subjects. */
@Composable
fun VideosScreen(repository: CmsRepository, onBack: () -> Unit) {
    // null means all subjects, both for the selected chip and for the load.
    val subjectId = remember { mutableStateOf<Int?>(null) }
    val subjects = remember { mutableStateOf<List<VideoSubject>>(emptyList()) }
    // Serves only as the key of the effect below; each increment restarts the subjects fetch.
    val subjectsKey = remember { mutableStateOf(0) }
    // A failed fetch leaves the previous subjects in place.
    LaunchedEffect(subjectsKey.value) { repository.getVideoSubjects().onSuccess { subjects.value = it } }
    val st = remember { LoadState<List<VideoItem>>(emptyList()) }
    st.LoadWith { repository.getVideos(subjectId.value) }
    val scope = rememberCoroutineScope()
    val edit = remember { mutableStateOf<VideoItem?>(null) }
    val del = remember { mutableStateOf<VideoItem?>(null) }
    val manageSubjects = remember { mutableStateOf(false) }

    Column {
        DzTopBar(L.videos, onBack = onBack, count = st.data.size) {
            IconButton(onClick = { manageSubjects.value = true }) { CategoryIcon() }
            // A new video starts in the subject currently filtered, or in none when all are shown.
            IconButton(onClick = { edit.value = VideoItem(subjectId = subjectId.value) }) { Icon(Icons.Default.Add, L.add, tint = DzNavy) }
        }
        // With no subject chosen, or one no longer in the list, firstOrNull gives null and the all
        // chip shows as selected; picking a chip sets the id and reloads.
        DzFilterChips(
            options = listOf<VideoSubject?>(null) + subjects.value,
            selected = subjects.value.firstOrNull { it.id == subjectId.value },
            onSelect = { subjectId.value = it?.id; st.reload() },
            label = { it?.let { s -> "${s.titleTk} (${s.videoCount})" } ?: "Ählisi" },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        LoadableScreen(st) { videos ->
            items(videos.size) { i -> VideoItemContent(videos, edit, del)(this, i) }
        }
    }
    edit.value?.let { original ->
        VideoForm(repository, original, subjects.value, scope) { saved ->
            edit.value = null
            // Only a save reloads, and it also fetches the subjects again because their video
            // counts may have changed.
            if (saved) { st.reload(); subjectsKey.value += 1 }
        }
    }
    if (manageSubjects.value) {
        VideoSubjectsSheet(repository, subjects, subjectsKey) { manageSubjects.value = false }
    }
    // The subjects are fetched again once deleteVideoAction returns, so the count of the deleted
    // video's subject is refreshed.
    del.value?.let { v ->
        DzConfirmDialog(
            title = L.delete,
            message = v.titleTk,
            onConfirm = { del.value = null; scope.launch { deleteVideoAction(repository, v, st); subjectsKey.value += 1 } },
            onDismiss = { del.value = null },
            destructive = true,
        )
    }
}

/** Details of a video, its file (sent in 5 MB chunks with a progress bar) and poster; [screenScope] outlives the form. */
@Composable
private fun VideoForm(repository: CmsRepository, original: VideoItem, subjects: List<VideoSubject>, screenScope: CoroutineScope, onClose: (saved: Boolean) -> Unit) {
    // A nullable working copy keyed on the original; v below falls back to the original when it is
    // null.
    val item = remember(original) { mutableStateOf<VideoItem?>(original) }
    // Not keyed, but the form leaves composition whenever edit is cleared, so each opening starts
    // with no file picked.
    val video = remember { mutableStateOf<PlatformFile?>(null) }
    val poster = remember { mutableStateOf<PickedFile?>(null) }
    // Passed to saveVideoEdit; if it holds an id when the form is dismissed, that upload is
    // aborted.
    val activeUpload = remember { mutableStateOf<String?>(null) }
    // null hides the progress bar; a fraction from 0 to 1 shows it.
    val progress = remember { mutableStateOf<Float?>(null) }
    val saving = remember { mutableStateOf(false) }
    // The form's own scope runs the save, so leaving the form cancels a save in progress. The
    // abort goes through screenScope instead, because the form is leaving composition.
    val scope = rememberCoroutineScope()
    val pickVideo = rememberPlatformFilePicker(DzPickType.VIDEO) { video.value = it }
    val pickPoster = rememberSingleFilePicker(DzPickType.IMAGE) { poster.value = it }
    val v = item.value ?: original
    val set: (VideoItem) -> Unit = { item.value = it }
    // A new video needs a picked file, while an existing one may keep its stored file; both need a
    // Turkmen title. Confirm sets saving and passes onClose(true) as the callback that ends the
    // form as saved.
    DzFormSheet(
        title = if (original.id > 0) L.edit else L.videos,
        onDismiss = {
            // Closing during an upload drops what the server received so far.
            activeUpload.value?.let { id -> screenScope.launch { abortVideoUpload(repository, id) } }
            onClose(false)
        },
        saving = saving.value,
        confirmEnabled = v.titleTk.isNotBlank() && (original.id > 0 || video.value != null),
        onConfirm = {
            saving.value = true
            scope.launch { saveVideoEdit(repository, original, video, activeUpload, progress, saving, item, poster) { onClose(true) } }
        },
    ) {
        DzInput(v.titleTk, { set(v.copy(titleTk = it)) }, label = "Ady (TK)", required = true)
        DzInput(v.titleRu.orEmpty(), { set(v.copy(titleRu = it)) }, label = "Ady (RU)")
        DzInput(v.descriptionTk.orEmpty(), { set(v.copy(descriptionTk = it)) }, label = "Beýany (TK)", singleLine = false)
        DzInput(v.descriptionRu.orEmpty(), { set(v.copy(descriptionRu = it)) }, label = "Beýany (RU)", singleLine = false)
        // A subjectId that is null or not among the subjects shows nothing selected.
        DzSelect(
            label = "Tema",
            options = subjects,
            selected = subjects.firstOrNull { it.id == v.subjectId },
            onSelect = { set(v.copy(subjectId = it.id)) },
            optionLabel = { it.titleTk },
        )
        DzNumberInput("Tertip", v.sortOrder, { set(v.copy(sortOrder = it)) })
        DzSwitchRow("Çap edilen", v.isPublished, { set(v.copy(isPublished = it)) })
        // The button shows the picked file's display name in place of its prompt.
        DzButton(video.value?.displayName() ?: "Wideo saýla", pickVideo, outlined = true)
        DzButton(poster.value?.name ?: "Afişa saýla", pickPoster, outlined = true)
        // The bar appears only while progress holds a value.
        progress.value?.let { LinearProgressIndicator(progress = { it }) }
    }
}

/** The video subjects: delete one, add one at the end. */
@Composable
private fun VideoSubjectsSheet(repository: CmsRepository, subjects: MutableState<List<VideoSubject>>, subjectsKey: MutableState<Int>, onClose: () -> Unit) {
    // Inputs for the next subject to add; the list shown comes from the screen's state and changes
    // when a fetch or the save action replaces it.
    val tk = remember { mutableStateOf("") }
    val ru = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // onConfirm does not call onClose, so the sheet stays open after adding and several subjects
    // can be added in a row.
    DzFormSheet(
        title = "Wideo temalary",
        onDismiss = onClose,
        confirmLabel = L.add,
        confirmEnabled = tk.value.isNotBlank(),
        onConfirm = { scope.launch { saveVideoSubjectAction(repository, tk, ru, subjects, subjectsKey) } },
    ) {
        for (s in subjects.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${s.titleTk} (${s.videoCount})", Modifier.weight(1f), color = DzNavy)
                // Removal gets only subjectsKey, not the list, so the row disappears only once the
                // subjects are fetched again.
                IconButton(onClick = { scope.launch { removeVideoSubject(repository, s, subjectsKey) } }) { Icon(Icons.Default.Delete, L.delete, tint = DzRed) }
            }
        }
        DzInput(tk.value, { tk.value = it }, label = "Täze tema (TK)")
        DzInput(ru.value, { ru.value = it }, label = "Täze tema (RU)")
    }
}
