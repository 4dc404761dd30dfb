/*
 * Maps a list index to the key computed from the item at that index.
 */
package com.velsara.app.feature.reports.ui

private class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
