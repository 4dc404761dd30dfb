/*
 * Approves a pending avatar request through the repository. On success it shows a confirmation,
 * bumps a reload counter and refreshes session counters; on failure it passes the error to the
 * messenger.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.PendingAvatarDto
import com.velsara.app.feature.students.data.StudentsRepository

internal suspend fun submitAvatarApproval(
    repository: StudentsRepository,
    pending: PendingAvatarDto,
    sessionRepo: SessionRepository,
    reloadKey: MutableState<Int>,
    avatarBusy: MutableState<Boolean>,
) {
    repository
        .approveAvatarRequest(pending.id)
        .onSuccess {
            DzMessenger.show("Talybyň täze suraty tassyklandy!")
            // Raising the key gives it a new value, so anything that reads it sees the change.
            reloadKey.value = reloadKey.value + 1
            sessionRepo.refreshCounters()
        }.onFailure { DzMessenger.error(it) }
    // Runs after the whole chain, so the busy flag clears whether approval succeeded or failed.
    avatarBusy.value = false
}
