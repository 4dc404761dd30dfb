/*
 * Maps a list index to a content type by running contentType on items[index].
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportContentTypeFn11(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside 0 until items.size fails here.
        return this.contentType.invoke(this.items[index])
    }
}
