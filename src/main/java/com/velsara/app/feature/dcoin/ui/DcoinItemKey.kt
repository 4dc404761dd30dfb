/*
 * Turns a per-item key function into a lookup by index, reading the item from the held list.
 */
package com.velsara.app.feature.dcoin.ui

private class DcoinItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any { return this@DcoinItemKey.key(this@DcoinItemKey.items[index]) }
}
