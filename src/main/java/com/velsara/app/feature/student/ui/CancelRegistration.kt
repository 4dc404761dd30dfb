/*
 * Cancels one event registration, reports the outcome through DzMessenger, and resets the shared
 * busy marker however the call ends.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.student.data.StudentEventItemDto
import com.velsara.app.feature.student.data.StudentPortalRepository

internal suspend fun cancelRegistration(
  repository: StudentPortalRepository,
  event: StudentEventItemDto,
  reloadKey: MutableState<Int>,
  busyEventId: MutableState<Int?>,
) {
  // A null or blank server message falls back to L.success.
  repository.cancelEventRegistration(event.id)
    .onSuccess { response ->
      DzMessenger.show(
        response.message?.takeIf { it.isNotBlank() } ?: L.success,
      )
      // Bumping the counter is the reload signal for state keyed on reloadKey.
      reloadKey.value += 1
    }
    .onFailure { DzMessenger.error(it) }
  // Runs after both outcomes, so busyEventId never stays set.
  busyEventId.value = null
}
