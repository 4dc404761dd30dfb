/*
 * Turns a per-item key function into an index-based one over items.
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportKeyFn22(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must lie within 0 until items.size.
        return this.key.invoke(this.items[index])
    }
}
