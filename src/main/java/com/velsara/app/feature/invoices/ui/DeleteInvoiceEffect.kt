/*
 * Deletes one invoice through the repository. Only on success does it show a confirmation, remove
 * the item from the shown list and lower the total by one. Any failure is passed to the messenger
 * as an error.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.invoices.data.InvoiceItem
import com.velsara.app.feature.invoices.data.InvoicesRepository

suspend fun deleteInvoiceEffect(
    repository: InvoicesRepository,
    item: InvoiceItem,
    invoices: SnapshotStateList<InvoiceItem>,
    total: MutableState<Int>
) {
    val result = repository.deleteInvoice(item.id)
    if (result.isSuccess) {
        DzMessenger.show("Faktura pozuldy")
        // Removes only the first item equal to this one.
        invoices.remove(item)
        total.value -= 1
    }
    result.exceptionOrNull()?.let { exception ->
        DzMessenger.error(exception)
    }
}
