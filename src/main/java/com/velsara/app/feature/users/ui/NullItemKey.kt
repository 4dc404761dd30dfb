package com.velsara.app.feature.users.ui

// Default item key for lazy lists: no key for any item.
private object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item maps to the same null key.
     */
    override fun invoke(item: Any?) = null
}
