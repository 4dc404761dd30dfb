/*
 * Content-type function that gives every localization item the same null type.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.LocalizationItem

internal object LocalizationItemsNullContentType : Function1<LocalizationItem, Any?> {
    override fun invoke(p1: LocalizationItem): Any? = null
}
