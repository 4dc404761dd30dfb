/*
 * Function object that ignores its argument and always returns null.
 */
package com.velsara.app.feature.students.ui

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
