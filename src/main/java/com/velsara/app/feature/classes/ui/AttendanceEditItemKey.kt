/*
 * Derives each item's key by calling key with the index and item.
 */
package com.velsara.app.feature.classes.ui

class AttendanceEditItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items.get(i))
    }
}
