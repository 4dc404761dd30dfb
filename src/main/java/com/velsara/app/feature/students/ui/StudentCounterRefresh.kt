/*
 * Delegates the counter refresh to the session repository, suspending until it completes.
 */
package com.velsara.app.feature.students.ui

import com.velsara.app.core.session.SessionRepository

internal suspend fun refreshStudentCounters(sessionRepo: SessionRepository) {
    sessionRepo.refreshCounters()
}
