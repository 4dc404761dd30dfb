/*
 * Runs an immediate update check through the controller and reports the result with DzMessenger.
 * Up-to-date and failed checks each show a localized message, while an available update shows
 * nothing here.
 */
package com.velsara.app.core.ui.portal

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.update.AppUpdateCheck
import com.velsara.app.core.update.AppUpdateController

suspend fun checkForUpdate(updateController: AppUpdateController) {
    when (updateController.checkNow()) {
        AppUpdateCheck.UpToDate -> DzMessenger.show(L.updateUpToDate)
        AppUpdateCheck.Failed -> DzMessenger.show(L.updateCheckFailed)
        AppUpdateCheck.Available -> Unit
    }
}
