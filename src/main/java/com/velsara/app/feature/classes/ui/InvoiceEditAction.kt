package com.velsara.app.feature.classes.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.classes.data.ClassStudentItem

internal class InvoiceEditAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val item: ClassStudentItem,
) : () -> Unit {
    override fun invoke() {
        // Opens the existing invoice, otherwise starts a new one for this class enrolment.
        onNavigate(
            if (item.invoiceId > 0) AppRoute.InvoiceEdit(item.invoiceId)
            else AppRoute.InvoiceEdit(classStudentId = item.classStudentsId),
        )
    }
}
