/*
 * Returns null as the content type for every item given.
 */
package com.velsara.app.feature.reports.ui

internal object CateringDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Nothing? = null
}
