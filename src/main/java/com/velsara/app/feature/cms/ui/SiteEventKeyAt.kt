/*
 * Turns a per-item key function into an index lookup over the given event list.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.SiteEventItem

class SiteEventKeyAt(
    private val key: (SiteEventItem) -> Any,
    private val items: List<SiteEventItem>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
