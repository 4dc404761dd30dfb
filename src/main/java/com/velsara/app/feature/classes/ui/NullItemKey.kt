/*
 * Key function that ignores its item and always yields null.
 */
package com.velsara.app.feature.classes.ui

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
