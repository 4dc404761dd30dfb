/*
 * Ignores its argument and returns null for every item.
 */
package com.velsara.app.feature.reports.ui

object PerformanceReportNullFn13 : kotlin.jvm.internal.Lambda<Void?>(1),
    Function1<Any?, Void?> {
    public override fun invoke(item: Any?): Void? {
        return null
    }
}
