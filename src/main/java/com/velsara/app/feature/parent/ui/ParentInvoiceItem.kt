/*
 * Renders the invoice at a list position as a card; positions must lie within the list fixed at
 * construction.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velsara.app.feature.parent.data.ParentInvoiceDto

class ParentInvoiceItem(
    private val items: List<ParentInvoiceDto>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        ParentInvoiceCard(item)
    }
}
