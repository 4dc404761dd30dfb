/*
 * Shared singleton function that ignores its argument and always returns null.
 */
package com.velsara.app.feature.parent.ui

object NullContentTypeLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
