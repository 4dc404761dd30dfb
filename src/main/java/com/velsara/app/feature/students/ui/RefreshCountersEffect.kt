/*
 * Wraps the session repository's counter refresh as a suspend call that takes no arguments.
 */
package com.velsara.app.feature.students.ui

import com.velsara.app.core.session.SessionRepository

internal class RefreshCountersEffect(
    private val sessionRepo: SessionRepository,
) {
    suspend operator fun invoke() = sessionRepo.refreshCounters()
}
