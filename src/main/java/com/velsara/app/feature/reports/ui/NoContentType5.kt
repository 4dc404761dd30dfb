/*
 * Ignores the item and always yields null, so teacher rank items get no content type.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.TeacherPerformanceRankDto

object NoContentType5 : Function1<TeacherPerformanceRankDto, Nothing?> {
  override fun invoke(p1: TeacherPerformanceRankDto): Nothing? = null
}
