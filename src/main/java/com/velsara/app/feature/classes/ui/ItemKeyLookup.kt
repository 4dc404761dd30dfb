/*
 * Resolves the key for an index by applying key to items[index].
 */
package com.velsara.app.feature.classes.ui

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
