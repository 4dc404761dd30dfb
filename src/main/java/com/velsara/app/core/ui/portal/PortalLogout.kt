/*
 * Ends the session by handing off to SessionRepository.logout and suspending until it returns.
 */
package com.velsara.app.core.ui.portal

import com.velsara.app.core.session.SessionRepository

suspend fun logoutPortal(sessionRepo: SessionRepository) {
    sessionRepo.logout()
}
