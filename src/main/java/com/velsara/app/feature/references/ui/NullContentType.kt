/*
 * A single shared content-type function that returns null for every item.
 */
package com.velsara.app.feature.references.ui

private object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
