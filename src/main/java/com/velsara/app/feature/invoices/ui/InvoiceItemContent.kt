/*
 * Renders one row of a lazy invoice list as an invoice card, taking the item from the captured
 * list by index. Print runs in the given coroutine scope, and edit navigates to the edit route for
 * the item's id. Delete only stores the item in the shared target state, which another part of the
 * screen reads.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.invoices.data.InvoiceItem
import com.velsara.app.feature.invoices.data.InvoicesRepository
import kotlinx.coroutines.CoroutineScope

private class InvoiceItemContent(
    private val items: List<InvoiceItem>,
    private val coroutineScope: CoroutineScope,
    private val repository: InvoicesRepository,
    private val onNavigate: (AppRoute) -> Unit,
    private val deleteTarget: MutableState<InvoiceItem?>
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the captured list, so that list must match the item count the
        // lazy list was given.
        val item = items[index]
        InvoiceCard(
            item = item,
            onPrint = { printInvoice(coroutineScope, repository, item) },
            onEdit = { onNavigate(AppRoute.InvoiceEdit(item.id)) },
            onDelete = { deleteTarget.value = item }
        )
    }
}
