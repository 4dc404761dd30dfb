package com.velsara.app.feature.parent.ui

import com.velsara.app.feature.parent.data.ParentPortalRepository

/** Fetches a fresh parent or staff vending QR payload. */
internal class ParentVendingQrFetch(
    private val staff: Boolean,
    private val repository: ParentPortalRepository
) {
    /**
     * The staff flag alone picks the endpoint; either response is reduced to its qr field.
     */
    suspend operator fun invoke() = if (staff) {
        repository.getStaffVendingQr()
    } else {
        repository.getVendingQr()
    }.map { it.qr }
}
