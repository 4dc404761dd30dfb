package com.velsara.app.feature.references.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Generic mutable state holder for a references list:
 * items, loading flag, error message and reload key.
 */
internal class RefState<T> {
    var items by mutableStateOf<List<T>>(emptyList())
    /**
     * Starts true, so readers see a loading state before any result arrives.
     */
    var isLoading by mutableStateOf(true)
    var error by mutableStateOf<String?>(null)
    var reloadKey by mutableStateOf(0)
}
