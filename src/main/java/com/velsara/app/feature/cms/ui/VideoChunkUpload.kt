/*
 * Sends one chunk of a video file to the repository at its byte offset, stores any failure in
 * failed, and updates progress.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.files.displayName
import com.velsara.app.feature.cms.data.CmsRepository

import io.github.vinceglb.filekit.PlatformFile
suspend fun uploadVideoChunk(
    failed: MutableState<Throwable?>,
    repository: CmsRepository,
    uploadId: String,
    file: PlatformFile,
    progress: MutableState<Float?>,
    offset: Long,
    bytes: ByteArray,
    total: Long
) {
    // Skip remaining chunks once one has failed.
    if (failed.value != null) return

    repository.uploadVideoChunk(uploadId, offset, file.displayName(), bytes)
        .onFailure { e -> failed.value = e }

    // Example: offset 4000 plus 1000 bytes over total 10000 gives 0.5; total is raised to at least
    // 1 so zero never divides.
    progress.value = ((offset + bytes.size).toFloat() / total.coerceAtLeast(1L)).coerceIn(0f, 1f)
}
