/*
 * Singleton key function returning null for every child summary, whatever its fields.
 */
package com.velsara.app.feature.parent.ui

import com.velsara.app.feature.parent.data.ParentChildSummaryDto

object NullNestedItemKey : (ParentChildSummaryDto) -> Any? {
    override fun invoke(item: ParentChildSummaryDto): Any? = null
}
