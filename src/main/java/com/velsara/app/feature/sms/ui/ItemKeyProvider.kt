/*
 * Turns a per-item key lambda into an index-based function; an out-of-range index throws.
 */
package com.velsara.app.feature.sms.ui

import com.velsara.app.feature.sms.data.SmsItemDto

internal class ItemKeyProvider(
    private val key: (SmsItemDto) -> Any,
    private val items: List<SmsItemDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
