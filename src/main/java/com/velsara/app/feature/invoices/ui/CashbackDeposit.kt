/*
 * Requests a cashback for the deposit id in depositId and shows the formatted amount on success,
 * or the error message on failure.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.invoices.data.InvoicesRepository

suspend fun cashbackDeposit(
    repository: InvoicesRepository,
    depositId: MutableState<Int>,
    reloadKey: MutableState<Int>,
) {
    val id = depositId.value
    repository.cashback(id)
        .onSuccess {
            DzMessenger.show("Depozitden ${DzNum.fmt(it.cashbackAmount)} TMT yzyna berildi")
            // Changing this state makes anything keyed on reloadKey run again.
            reloadKey.value++
        }
        .onFailure { DzMessenger.show(it.message ?: "Yzyna bermek başartmady") }
}
