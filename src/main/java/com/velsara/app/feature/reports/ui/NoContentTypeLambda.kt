package com.velsara.app.feature.reports.ui

/** Default per-item content type for the lazy list: always null. */
private object NoContentTypeLambda : (Any) -> Nothing? {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
