/*
 * Looks up items[index] and returns whatever contentType yields for that item.
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportContentTypeFn23(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside 0 until items.size fails here.
        return this.contentType.invoke(this.items[index])
    }
}
