/*
 * A content-type function that returns null for every item, whatever its type.
 */
package com.velsara.app.feature.reports.ui

object NullItemContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
