/*
 * Returns null for any item, whatever value it is given.
 */
package com.velsara.app.feature.reports.ui

object PerformanceReportNullFn17 : kotlin.jvm.internal.Lambda<Void?>(1),
    Function1<Any?, Void?> {
    public override fun invoke(item: Any?): Void? {
        return null
    }
}
