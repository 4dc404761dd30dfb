package com.velsara.app.feature.cms.ui

/** Default contentType for list items: null for every item. */
object NoContentType : (Any?) -> Nothing? {
    /**
     * Typed Nothing? so it fits any item-to-content-type slot.
     */
    override fun invoke(item: Any?): Nothing? = null
}
