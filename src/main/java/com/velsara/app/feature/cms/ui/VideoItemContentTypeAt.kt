/*
 * Turns an item-to-content-type function into a lookup by position in items.
 */
package com.velsara.app.feature.cms.ui

class VideoItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    /**
     * Any argument that is not a Number fails the cast.
     */
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
