/*
 * Ignores the item and always yields null, so progression items get no content type.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.StudentProgressionItemDto

object NoContentType25 : Function1<StudentProgressionItemDto, Nothing?> {
  override fun invoke(p1: StudentProgressionItemDto): Nothing? = null
}
