/*
 * Turns a per-item contentType function into an index-based one by looking up items[index] first.
 */
package com.velsara.app.feature.dashboard.ui

import com.velsara.app.feature.dashboard.data.BirthdayItem

class BirthdayScreenItemContentType(
    private val contentType: Function1<BirthdayItem, Any?>,
    private val items: List<BirthdayItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
