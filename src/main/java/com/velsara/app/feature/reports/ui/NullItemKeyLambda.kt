/*
 * Key or content-type function that ignores its item and always returns null.
 */
package com.velsara.app.feature.reports.ui

private object NullItemKeyLambda : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
