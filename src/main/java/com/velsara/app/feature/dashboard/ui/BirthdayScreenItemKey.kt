/*
 * Turns a per-item key function into an index-based one; the index must lie within items.
 */
package com.velsara.app.feature.dashboard.ui

import com.velsara.app.feature.dashboard.data.BirthdayItem

class BirthdayScreenItemKey(
    private val key: Function1<BirthdayItem, Any>,
    private val items: List<BirthdayItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
