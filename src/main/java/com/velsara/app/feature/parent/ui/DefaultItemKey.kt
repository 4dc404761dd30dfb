/*
 * Function object that returns null as the key for every item.
 */
package com.velsara.app.feature.parent.ui

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
