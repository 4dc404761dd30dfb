/*
 * Content-type function that ignores its item and always returns null.
 */
package com.velsara.app.feature.classes.ui

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
