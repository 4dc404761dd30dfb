/*
 * Ends the session through the repository first, then runs the caller's onLogout callback.
 */
package com.velsara.app.shared.ui

import com.velsara.app.core.session.SessionRepository

internal suspend fun performLogout(sessionRepo: SessionRepository, onLogout: () -> Unit) {
    sessionRepo.logout()
    onLogout()
}
