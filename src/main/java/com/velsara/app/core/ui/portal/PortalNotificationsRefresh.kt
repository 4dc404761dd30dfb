/*
 * Reads the current notification permission and battery-unrestricted status from DzNotifier into
 * two Compose states owned by the caller, so UI that reads them recomposes.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.runtime.MutableState
import com.velsara.app.core.notify.DzNotifier

fun refreshNotificationState(
    allowed: MutableState<Boolean>,
    unrestricted: MutableState<Boolean>,
) {
    allowed.value = DzNotifier.isAllowed()
    unrestricted.value = DzNotifier.isBatteryUnrestricted()
}
