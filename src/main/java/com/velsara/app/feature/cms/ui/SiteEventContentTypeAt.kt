/*
 * Turns a per-item content-type function into an index lookup over the given event list.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.SiteEventItem

class SiteEventContentTypeAt(
    private val contentType: (SiteEventItem) -> Any?,
    private val items: List<SiteEventItem>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
