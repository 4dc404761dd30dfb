/*
 * Click handler that navigates to the invoice edit route keyed by the item's classStudentId rather
 * than an invoice id; the row uses it when invId is null.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.reports.data.UnpaidStudentItemDto

internal class ClassStudentInvoiceEditClick(
    private val onNavigate: (AppRoute) -> Unit,
    private val dto: UnpaidStudentItemDto,
) : () -> Unit {
    override fun invoke() = onNavigate(AppRoute.InvoiceEdit(classStudentId = dto.classStudentId))
}
