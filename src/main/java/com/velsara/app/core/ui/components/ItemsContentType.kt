/*
 * Turns a per-item contentType lambda into a lookup by index.
 */
package com.velsara.app.core.ui.components

internal class ItemsContentType<in T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
