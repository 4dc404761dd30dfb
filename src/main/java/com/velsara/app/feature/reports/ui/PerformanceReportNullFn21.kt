/*
 * A single shared instance that maps every item to null.
 */
package com.velsara.app.feature.reports.ui

object PerformanceReportNullFn21 : kotlin.jvm.internal.Lambda<Void?>(1),
    Function1<Any?, Void?> {
    public override fun invoke(item: Any?): Void? {
        return null
    }
}
