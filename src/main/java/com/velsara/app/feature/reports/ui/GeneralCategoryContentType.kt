/*
 * Turns a content-type lambda that takes an item into one that takes a list index.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.GeneralCategoryDto

internal class GeneralCategoryContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<GeneralCategoryDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws IndexOutOfBoundsException.
        return contentType.invoke(items[index])
    }
}
