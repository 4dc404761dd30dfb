/*
 * Returns null for any item it is given.
 */
package com.velsara.app.feature.parent.ui

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
