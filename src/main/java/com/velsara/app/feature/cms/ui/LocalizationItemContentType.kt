/*
 * Turns a per-item content-type function into an index-based one over a list.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.LocalizationItem

internal class LocalizationItemContentType(
    private val contentType: Function1<LocalizationItem, Any?>,
    private val items: List<LocalizationItem>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws from the list lookup.
     */
    override operator fun invoke(index: Int): Any? =
        contentType(items[index])
}
