/*
 * Uploads a newly picked video file in chunks under a fresh id, then saves the video item with
 * that id, the file's display name and the poster. Shared states carry the active upload id, the
 * progress and the saving flag for the caller. An upload failure aborts the upload, resets those
 * states and returns without saving.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.files.displayName
import com.velsara.app.core.files.readFileInChunks
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.VideoItem
import io.github.vinceglb.filekit.PlatformFile

internal suspend fun saveVideoEdit(
    repository: CmsRepository,
    original: VideoItem,
    videoState: MutableState<PlatformFile?>,
    activeUploadState: MutableState<String?>,
    progressState: MutableState<Float?>,
    savingState: MutableState<Boolean>,
    itemState: MutableState<VideoItem?>,
    posterState: MutableState<PickedFile?>,
    onDone: () -> Unit
) {
    val file = videoState.value
    var uuid: String? = null
    var uploadError: Throwable? = null
    if (file != null) {
        // The same id is published as the active upload, sent with every chunk and passed to the
        // final save.
        val id = randomUuid().also { activeUploadState.value = it }
        uuid = id
        progressState.value = 0f
        // The picked video is uploaded in 5 MiB chunks before the item itself is saved.
        try {
            // Chunk uploads can report an error through this holder; it is read after the loop
            // together with any thrown exception.
            val failed = mutableStateOf<Throwable?>(null)
            // Each chunk holds at most 5 × 1024 × 1024 = 5,242,880 bytes.
            readFileInChunks(file, 5 * 1024 * 1024) { offset, chunk, total ->
                uploadVideoChunk(failed, repository, id, file, progressState, offset, chunk, total)
            }
            uploadError = failed.value
        } catch (e: Exception) {
            uploadError = e
        }
        if (uploadError != null) {
            // Any upload error aborts the upload under this id and clears the upload state, so
            // nothing is saved.
            repository.abortVideoUpload(id)
            DzMessenger.show(uploadError?.message ?: "Wideo ýüklenmedi")
            savingState.value = false
            progressState.value = null
            activeUploadState.value = null
            return
        }
    }
    repository.saveVideo(
        original.id.takeIf { it > 0 },
        itemState.value ?: original,
        uuid,
        videoState.value?.displayName(),
        posterState.value
    ).onSuccess {
        DzMessenger.show(it ?: "Ýatda saklandy")
        activeUploadState.value = null
        onDone()
    }.onFailure {
        DzMessenger.error(it)
    }
    // Reached after both success and failure, whereas the active upload id is cleared only on
    // success.
    savingState.value = false
    progressState.value = null
}

/** A new random id for one chunked upload. */
fun randomUuid(): String = java.util.UUID.randomUUID().toString()
