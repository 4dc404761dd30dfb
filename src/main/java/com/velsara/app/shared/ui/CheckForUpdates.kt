/*
 * Runs an update check on request and reports an up-to-date or failed result through DzMessenger
 * using localized text.
 */
package com.velsara.app.shared.ui

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.update.AppUpdateCheck
import com.velsara.app.core.update.AppUpdateController

internal suspend fun checkForUpdates(updateController: AppUpdateController) {
    when (updateController.checkNow()) {
        AppUpdateCheck.UpToDate -> DzMessenger.show(L.updateUpToDate)
        AppUpdateCheck.Failed -> DzMessenger.show(L.updateCheckFailed)
        // An available update gets no message from this function.
        AppUpdateCheck.Available -> Unit
    }
}
