/*
 * Resolves a list index to the key the selector gives for that item.
 */
package com.velsara.app.feature.parent.ui

internal class ItemKeyLookup(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
