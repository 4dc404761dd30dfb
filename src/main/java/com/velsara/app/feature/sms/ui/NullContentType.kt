package com.velsara.app.feature.sms.ui

// Default content type: every item reports a null type.
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * The Nothing? return type makes null the only possible result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
