/*
 * Uploads picked files in sequence, reporting each failure and a success tally, then clears the
 * uploading flag and reloads images.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.ImageItem

internal suspend fun uploadImages(
    files: List<PickedFile>, st: LoadState<List<ImageItem>>, repository: CmsRepository,
    kind: String, uploading: MutableState<Boolean>,
) {
    var ok = 0
    // A failed file is reported by name and the loop continues.
    for (f in files) repository.uploadImage(kind, f).fold(onSuccess = { ok++ }, onFailure = { DzMessenger.show("${f.name}: ${it.message}") })
    // Successes are shown against all files, so two of three gives 2 / 3.
    DzMessenger.show("$ok / ${files.size} surat ýüklendi")
    uploading.value = false; st.reload()
}
