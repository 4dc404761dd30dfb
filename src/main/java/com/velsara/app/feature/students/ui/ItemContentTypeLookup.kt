/*
 * Maps a list index to that item's content type through the supplied function.
 */
package com.velsara.app.feature.students.ui

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
