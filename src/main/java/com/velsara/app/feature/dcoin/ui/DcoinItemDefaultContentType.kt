/*
 * Returns null as the content type for every item, ignoring the value it is given.
 */
package com.velsara.app.feature.dcoin.ui

private object DcoinItemDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? { return null }
}
