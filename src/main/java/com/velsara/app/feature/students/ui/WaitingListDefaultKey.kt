/*
 * Key function that ignores its item and always returns null.
 */
package com.velsara.app.feature.students.ui

object WaitingListDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
