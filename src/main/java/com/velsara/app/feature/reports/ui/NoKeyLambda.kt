package com.velsara.app.feature.reports.ui

/** Default per-item value for the lazy list: always null. */
private object NoKeyLambda : Function1<Any, Nothing?> {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
