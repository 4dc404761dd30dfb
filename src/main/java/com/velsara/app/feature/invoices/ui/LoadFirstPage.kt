/*
 * Starts a price list load by passing every page, loading, error, search, list and total state
 * holder unchanged to loadPrices.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velsara.app.feature.invoices.data.InvoicesRepository
import com.velsara.app.feature.invoices.data.PriceItem

/**
 * The fixed false is the final loadPrices argument; all other arguments pass straight through.
 */
suspend fun loadFirstPage(
    repository: InvoicesRepository,
    isLoading: MutableState<Boolean>,
    page: MutableState<Int>,
    errorMessage: MutableState<String?>,
    search: MutableState<String>,
    prices: SnapshotStateList<PriceItem>,
    total: MutableState<Int>
) = loadPrices(repository, isLoading, page, errorMessage, search, prices, total, false)
