/*
 * Turns a per-item content-type function into a lookup by list position, applying it to the item
 * found at the given index.
 */
package com.velsara.app.feature.dcoin.ui

private class DcoinItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? { return this@DcoinItemContentType.contentType(this@DcoinItemContentType.items[index]) }
}
