/*
 * Maps an index to the key that key returns for items[index].
 */
package com.velsara.app.feature.reports.ui

class PerformanceReportKeyFn18(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.internal.Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // A null item is passed to key unchanged.
        return this.key.invoke(this.items[index])
    }
}
