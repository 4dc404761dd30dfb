package com.velsara.app.feature.cms.ui

// Default content type: no type for any item.
object NullItemKey : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item, including null, gets null.
     */
    override fun invoke(value: Any?): Any? = null
}
