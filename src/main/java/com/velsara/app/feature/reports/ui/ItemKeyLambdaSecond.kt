/*
 * Maps an index to a key by reading items[index], then applying key.
 */
package com.velsara.app.feature.reports.ui

private class ItemKeyLambdaSecond(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
