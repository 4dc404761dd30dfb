/*
 * Gets the key for the reason at an index by applying the key function to the item at that
 * position.
 */
package com.velsara.app.feature.dcoin.ui

import com.velsara.app.feature.dcoin.data.DcoinReason

private class ReasonKey(
    private val key: (DcoinReason) -> Any,
    private val items: List<DcoinReason>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any { return this@ReasonKey.key(this@ReasonKey.items[index]) }
}
