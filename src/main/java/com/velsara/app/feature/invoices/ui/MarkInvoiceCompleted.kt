/*
 * Marks the invoice completed, then shows a message and bumps reloadKey, or hands the failure to
 * DzMessenger.error.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.invoices.data.InvoicesRepository

suspend fun markInvoiceCompleted(
    repository: InvoicesRepository,
    invoiceId: Int?,
    reloadKey: MutableState<Int>,
) {
    // invoiceId must not be null here, because a null throws NullPointerException.
    repository.setCompleted(invoiceId!!)
        .onSuccess {
            DzMessenger.show("Faktura tamamlandy")
            reloadKey.value++
        }
        .onFailure { DzMessenger.error(it) }
}
