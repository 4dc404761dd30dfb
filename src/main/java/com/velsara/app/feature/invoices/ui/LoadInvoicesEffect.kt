/*
 * Starts an invoice load by passing all the shared screen state through to loadInvoices unchanged,
 * in the same order. It adds only the reset flag, fixed to false.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velsara.app.feature.invoices.data.InvoiceItem
import com.velsara.app.feature.invoices.data.InvoicesRepository

suspend fun loadInvoicesEffect(
    repository: InvoicesRepository,
    isLoading: MutableState<Boolean>,
    page: MutableState<Int>,
    isLoadingMore: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    search: MutableState<String>,
    invoices: SnapshotStateList<InvoiceItem>,
    total: MutableState<Int>
) {
    // Nothing is read or written here; any change to the state comes from loadInvoices itself.
    loadInvoices(repository, isLoading, page, isLoadingMore, errorMessage, search, invoices, total, reset = false)
}
