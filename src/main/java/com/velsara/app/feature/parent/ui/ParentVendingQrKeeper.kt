package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.util.LiveQr
import com.velsara.app.core.util.keepQrFresh
import com.velsara.app.feature.parent.data.ParentPortalRepository

/** Keeps a vending QR payload regenerated while the dialog is open. */
internal class ParentVendingQrKeeper(
    private val staff: Boolean,
    private val repository: ParentPortalRepository,
    private val state: MutableState<LiveQr>
) {
    /** Regenerates and stores a fresh QR payload until cancelled. */
    suspend fun keep() {
        val fetch = ParentVendingQrFetch(staff, repository)
        // The fetcher is built once and reused for every regeneration; each fresh payload replaces
        // the state value the dialog reads.
        keepQrFresh({ fetch() }) { state.value = it }
    }
}
