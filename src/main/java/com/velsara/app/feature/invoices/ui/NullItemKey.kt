package com.velsara.app.feature.invoices.ui

/** Default content type: every item maps to null. */
private object NullItemKey : (Any?) -> Any? {
    /**
     * Null for every item puts all items under one shared content type.
     */
    override fun invoke(item: Any?): Any? = null

}
