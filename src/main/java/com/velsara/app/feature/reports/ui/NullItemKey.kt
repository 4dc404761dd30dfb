/*
 * Key function that ignores its item and always returns null.
 */
package com.velsara.app.feature.reports.ui

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
