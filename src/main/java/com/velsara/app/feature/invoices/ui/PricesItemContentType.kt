/*
 * Adapts a per-item content-type function into the index-based form a lazy list takes.
 */
package com.velsara.app.feature.invoices.ui

import com.velsara.app.feature.invoices.data.PriceItem

private fun pricesItemContentType(
    items: List<PriceItem>,
    contentType: (PriceItem) -> Any?,
): (Int) -> Any? = { index -> items[index].let(contentType) }
