/*
 * Ends the session by handing off to SessionRepository.logout and suspending until it returns.
 */
package com.velsara.app.core.ui.portal

import com.velsara.app.core.session.SessionRepository

suspend fun logoutSession(sessionRepo: SessionRepository) {
    sessionRepo.logout()
}
