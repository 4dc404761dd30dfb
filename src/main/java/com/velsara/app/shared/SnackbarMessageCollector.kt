package com.velsara.app.shared

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector that shows each collected message as a snackbar. */
internal class SnackbarMessageCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    /**
     * showSnackbar suspends until dismissed, so messages show one at a time and emission waits.
     */
    override suspend fun emit(message: String) {
        snackbarHostState.showSnackbar(message)
    }
}
