package com.velsara.app.feature.cms.ui

// Default content type for list items: none.
object SiteEventNullContentType : (Any?) -> Nothing? {
    /**
     * Every item maps to null, so all share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
