/*
 * Deletes one price by its id and, only when that succeeds, shows a message and increments the
 * shared reload counter.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.invoices.data.InvoicesRepository
import com.velsara.app.feature.invoices.data.PriceItem

internal suspend fun deletePriceAndReload(repository: InvoicesRepository, item: PriceItem, reloadKey: MutableState<Int>) {
    // On failure the counter stays unchanged, so nothing reloads and the error is shown instead.
    repository.deletePrice(item.id).onSuccess { DzMessenger.show("Nyrh pozuldy"); reloadKey.value += 1 }.onFailure { DzMessenger.error(it) }
}
