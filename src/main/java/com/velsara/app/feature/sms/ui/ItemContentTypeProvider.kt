/*
 * Wraps a per-item content-type lambda as an index lookup into a fixed item list.
 */
package com.velsara.app.feature.sms.ui

import com.velsara.app.feature.sms.data.SmsItemDto

internal class ItemContentTypeProvider(
    private val contentType: (SmsItemDto) -> Any?,
    private val items: List<SmsItemDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
