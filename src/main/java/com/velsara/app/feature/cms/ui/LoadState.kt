package com.velsara.app.feature.cms.ui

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
