/*
 * Gives every list index a null content type after reading that item.
 */
package com.velsara.app.feature.classes.ui

class AttendanceEditItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items.get(i)
        return null
    }
}
