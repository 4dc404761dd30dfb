/*
 * Keeps one report's data, loading flag and error as Compose state, starting as loading with no
 * data.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ReportState<T> {
    var data by mutableStateOf<T?>(null)
    var isLoading by mutableStateOf(true)
    var error by mutableStateOf<String?>(null)
    var reloadKey by mutableStateOf(0)

    fun refresh() {
        // Only bumps the counter; data, isLoading and error stay unchanged.
        reloadKey++
    }
}
