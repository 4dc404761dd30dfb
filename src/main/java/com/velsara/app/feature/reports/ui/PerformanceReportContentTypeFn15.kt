/*
 * Gives the content type for a list index by applying contentType to that item.
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportContentTypeFn15(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must lie within items, or the lookup fails.
        return this.contentType.invoke(this.items[index])
    }
}
