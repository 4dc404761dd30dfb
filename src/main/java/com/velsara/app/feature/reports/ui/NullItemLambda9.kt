/*
 * Returns null whatever value is passed, including null itself.
 */
package com.velsara.app.feature.reports.ui

internal object NullItemLambda9 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
