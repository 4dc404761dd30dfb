/*
 * Click handler that navigates to the invoice edit route with the given, possibly null, invoice
 * id.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute

internal class InvoiceEditClick(
    private val onNavigate: (AppRoute) -> Unit,
    private val invId: Int?,
) : () -> Unit {
    override fun invoke() = onNavigate(AppRoute.InvoiceEdit(invId))
}
