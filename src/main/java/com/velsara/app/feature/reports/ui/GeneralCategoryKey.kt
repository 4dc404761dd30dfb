/*
 * Turns a key lambda that takes an item into one that takes a list index; an index outside the
 * list throws.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.GeneralCategoryDto

internal class GeneralCategoryKey(
    private val key: (item: Any) -> Any,
    private val items: List<GeneralCategoryDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
