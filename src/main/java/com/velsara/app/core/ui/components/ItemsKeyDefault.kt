package com.velsara.app.core.ui.components

/**
 * Holds no state, so one shared instance serves; it returns null for every input.
 */
private object ItemsKeyDefault : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
