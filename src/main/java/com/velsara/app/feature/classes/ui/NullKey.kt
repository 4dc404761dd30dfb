package com.velsara.app.feature.classes.ui

// Default selector for lazy list items: yields no key.
private object NullKey : (Any?) -> Void? {
    /**
     * The Void? return type means null is the only possible result.
     */
    override fun invoke(item: Any?): Void? = null
}
