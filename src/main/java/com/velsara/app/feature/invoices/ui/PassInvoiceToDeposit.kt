/*
 * Sends the invoice to deposit with the start and end strings read from the two states; success
 * shows the formatted deposit amount and bumps reloadKey, and failure shows its message or a
 * fallback.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.invoices.data.InvoicesRepository

suspend fun passInvoiceToDeposit(
    repository: InvoicesRepository,
    invoiceId: Int?,
    depositStart: MutableState<String>,
    depositEnd: MutableState<String>,
    reloadKey: MutableState<Int>,
) {
    // A null invoiceId throws NullPointerException before either state is read.
    val id = invoiceId!!
    val start = depositStart.value
    val end = depositEnd.value
    repository.passToDeposit(id, start, end)
        .onSuccess {
            DzMessenger.show("Depozite ${DzNum.fmt(it.depositAmount)} TMT geçirildi")
            reloadKey.value++
        }
        .onFailure { DzMessenger.show(it.message ?: "Depozite geçirilmedi") }
}
