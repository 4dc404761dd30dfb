/*
 * Turns a per-item key function into an index-based key lookup over a list.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.LocalizationItem

internal class LocalizationItemKey(
    private val key: Function1<LocalizationItem, Any>,
    private val items: List<LocalizationItem>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any =
        key(items[index])
}
