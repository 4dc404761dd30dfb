/*
 * Cancels one child's summer camp registration, shows the server's non-blank message or the
 * localized success text, and on success increments the reload counter so the list refetches.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ParentSummerCampChildDto

internal suspend fun cancelChildSummerCamp(
    repository: ParentPortalRepository,
    child: ParentSummerCampChildDto,
    reloadKey: MutableState<Int>,
    busyStudentId: MutableState<Int?>,
) {
    repository.cancelChildSummerCampRegistration(child.studentId)
        .onSuccess { response ->
            DzMessenger.show(response.message?.takeIf { it.isNotBlank() } ?: L.success)
            reloadKey.value++
        }
        .onFailure { DzMessenger.error(it) }
    // Cleared after success and failure alike, releasing the busy marker set before this call.
    busyStudentId.value = null
}
