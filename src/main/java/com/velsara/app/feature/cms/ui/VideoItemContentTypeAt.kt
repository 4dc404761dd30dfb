package com.velsara.app.feature.cms.ui

import kotlin.jvm.internal.Lambda

class VideoItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1),
    (Any?) -> Any? {
    /**
     * The index arrives boxed; a non-Number argument throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
