/*
 * Turns an item-to-content-type function into an index-to-content-type function over items.
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportContentTypeFn19(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // A null item is passed straight to contentType.
        return this.contentType.invoke(this.items[index])
    }
}
