package com.velsara.app.feature.dcoin.ui

/** Maps an item index to the key of the item at that index. */
class ItemKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    /**
     * The index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
