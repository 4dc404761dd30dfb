/*
 * Gives the key for a list index by passing that item to key.
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportKeyFn14(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must lie within 0 until items.size.
        return this.key.invoke(this.items[index])
    }
}
