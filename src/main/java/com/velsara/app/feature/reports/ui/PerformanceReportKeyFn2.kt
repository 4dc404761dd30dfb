/*
 * Looks up the item at an index and returns key applied to it.
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportKeyFn2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items fails here.
        return this.key.invoke(this.items[index])
    }
}
