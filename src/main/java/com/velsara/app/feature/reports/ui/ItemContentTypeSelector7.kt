/*
 * Maps a list index to the content type that contentType returns for the teacher rank item at that
 * index.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.TeacherPerformanceRankDto

class ItemContentTypeSelector7(
  private val contentType: Function1<TeacherPerformanceRankDto, Any?>,
  private val items: List<TeacherPerformanceRankDto>,
) : Function1<Int, Any?> {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
