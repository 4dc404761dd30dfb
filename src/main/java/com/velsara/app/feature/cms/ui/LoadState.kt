package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class LoadState<T>(initial: T) {
    var data by mutableStateOf(initial)
    var isLoading by mutableStateOf(true)
    var error by mutableStateOf<String?>(null)
    var key by mutableStateOf(0)

    /**
     * Only bumps key; whatever observes key must do the actual reload.
     */
    fun reload() { key += 1 }
}

/**
 * Fetches the data with [fetch] now and again after each [LoadState.reload]; a failure keeps the
 * data and sets [LoadState.error] to its message.
 */
@Composable
fun <T> LoadState<T>.LoadWith(fetch: suspend () -> Result<T>) {
    LaunchedEffect(key) {
        isLoading = true
        fetch().onSuccess { data = it; error = null }.onFailure { error = it.message ?: it.toString() }
        isLoading = false
    }
}
