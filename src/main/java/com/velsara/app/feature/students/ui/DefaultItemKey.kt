/*
 * Provides a key function that returns null for any item.
 */
package com.velsara.app.feature.students.ui

internal object DefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
