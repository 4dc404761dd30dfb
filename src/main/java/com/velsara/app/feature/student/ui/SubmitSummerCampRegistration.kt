/*
 * Registers the student for summer camp through the repository and shows the server's message, or
 * L.booked if it is null or blank. On success reloadKey is incremented.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.student.data.StudentPortalRepository

private suspend fun submitSummerCampRegistration(
    repository: StudentPortalRepository,
    reloadKey: MutableState<Int>,
    busy: MutableState<Boolean>,
) {
    repository.registerForSummerCamp()
        .onSuccess { response ->
            DzMessenger.show(
                response.message?.takeIf { it.isNotBlank() } ?: L.booked,
            )
            // Changing this value reruns whatever is keyed on it, such as a refetch.
            reloadKey.value += 1
        }
        .onFailure(DzMessenger::error)
    // Cleared after either result branch so the busy indicator ends.
    busy.value = false
}
