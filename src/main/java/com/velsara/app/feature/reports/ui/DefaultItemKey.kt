package com.velsara.app.feature.reports.ui

// Default per-item lambda of the lazy list: always yields null.
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * A null key lets the lazy list key items by position.
     */
    override fun invoke(item: Any?): Any? = null
}
