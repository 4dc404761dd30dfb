/*
 * Turns a per-item key lambda into a lookup by index.
 */
package com.velsara.app.core.ui.components

private class ItemsKey<in T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
