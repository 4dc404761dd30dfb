package com.velsara.app.feature.cms.ui

// Default content type for list items: always null.
object VideoItemNoKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
