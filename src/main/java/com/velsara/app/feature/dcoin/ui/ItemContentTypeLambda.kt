package com.velsara.app.feature.dcoin.ui

/** Maps an item index to the content type of the item at that index. */
class ItemContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    /**
     * Unlike ItemKeyLambda, a null result is allowed here.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
