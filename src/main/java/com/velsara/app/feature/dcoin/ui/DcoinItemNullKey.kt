package com.velsara.app.feature.dcoin.ui

/** Item lambda that yields null for every item. */
object DcoinItemNullKey : (Any?) -> Nothing? {
    /**
     * Every item maps to the same null.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
