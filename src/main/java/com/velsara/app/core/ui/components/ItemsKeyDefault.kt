/*
 * A key function that ignores its argument and always returns null.
 */
package com.velsara.app.core.ui.components

internal object ItemsKeyDefault : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
