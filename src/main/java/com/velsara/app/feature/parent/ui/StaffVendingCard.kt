/*
 * Shows the staff premium vending card from a summary loaded through the repository and opens the
 * QR dialog on request. Closing the dialog increments a counter that keys the loading effect, so
 * the summary is fetched again.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.velsara.app.core.i18n.L
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ParentVendingSummaryDto

/** Staff premium vending card; opens the QR dialog and reloads the summary after it closes. */
@Composable
fun StaffVendingCard(repository: ParentPortalRepository) {
    var summary by remember { mutableStateOf<ParentVendingSummaryDto?>(null) }
    var qrOpen by remember { mutableStateOf(false) }
    // The counter serves only as the effect key: each increment restarts the effect and refetches
    // the summary.
    var refresh by remember { mutableIntStateOf(0) }
    LaunchedEffect(refresh) {
        // On failure the earlier summary stays shown, or null if no load has succeeded yet.
        repository.getStaffVendingSummary().onSuccess { summary = it }
    }
    ParentPremiumCard(dto = summary,
        onShowQr = { qrOpen = true },
        null,
        subtitle = L.staffPremiumSubtitle)
    if (qrOpen) {
        // The balance falls back to 0.0 until a summary has loaded.
        ParentVendingQrDialog(repository, summary?.premiumBalanceTmt ?: 0.0,
            { qrOpen = false; refresh++ }, true)
    }
}
