/*
 * Loads the next page under the current filters and search, then clears loadingMore.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velsara.app.feature.sms.data.SmsItemDto
import com.velsara.app.feature.sms.data.SmsRepository

internal suspend fun loadNextPage(
    repository: SmsRepository,
    pageSize: Int,
    page: MutableState<Int>,
    statusFilter: MutableState<Int?>,
    categoryFilter: MutableState<String?>,
    from: MutableState<String>,
    to: MutableState<String>,
    search: MutableState<String>,
    items: SnapshotStateList<SmsItemDto>,
    error: MutableState<String?>,
    total: MutableState<Int>,
    loadingMore: MutableState<Boolean>,
) {
    // Arguments are positional, and search, from and to share one type, so swapping them by
    // mistake would still compile. Keep this order in step with loadPage.
    loadPage(
        repository,
        pageSize,
        page,
        search,
        statusFilter,
        categoryFilter,
        from,
        to,
        items,
        total,
        error,
        false,
    )
    // Cleared only once loadPage has returned.
    loadingMore.value = false
}
