/*
 * Uploads a picked avatar file through the repository and reports the result through DzMessenger.
 * On success it increments reloadKey, so anything keyed on that value runs again. The caller sets
 * uploadingAvatar before the call, and this function clears it.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.student.data.StudentPortalRepository

private suspend fun uploadProfileAvatar(
    repository: StudentPortalRepository,
    file: PickedFile,
    reloadKey: MutableState<Int>,
    uploadingAvatar: MutableState<Boolean>,
) {
    repository.uploadAvatar(file)
        .onSuccess { response ->
            DzMessenger.show(
                response.message?.takeIf { it.isNotBlank() } ?: L.success,
            )
            reloadKey.value += 1
        }
        .onFailure(DzMessenger::error)
    // This line follows both result branches, so the flag is cleared whether the upload succeeded
    // or failed.
    uploadingAvatar.value = false
}
