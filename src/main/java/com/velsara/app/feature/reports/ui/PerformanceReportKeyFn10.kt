/*
 * Turns a per-item key function into an index-based one by reading items[index] first.
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportKeyFn10(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items fails here.
        return this.key.invoke(this.items[index])
    }
}
