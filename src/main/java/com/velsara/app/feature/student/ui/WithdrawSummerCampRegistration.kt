/*
 * Cancels the summer camp registration through the repository and shows the server's message, or
 * L.success if it is null or blank. Failures go to DzMessenger.error.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.student.data.StudentPortalRepository

private suspend fun withdrawSummerCampRegistration(
    repository: StudentPortalRepository,
    reloadKey: MutableState<Int>,
    busy: MutableState<Boolean>,
) {
    repository.cancelSummerCampRegistration()
        .onSuccess { response ->
            DzMessenger.show(
                response.message?.takeIf { it.isNotBlank() } ?: L.success,
            )
            // A successful cancellation increments reloadKey so dependent state runs again.
            reloadKey.value += 1
        }
        .onFailure(DzMessenger::error)
    // This runs after either result branch.
    busy.value = false
}
