/*
 * Turns a list index into the key of the teacher rank item there; lazy list keys must be unique.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.TeacherPerformanceRankDto

class ItemKeySelector6(
  private val key: Function1<TeacherPerformanceRankDto, Any>,
  private val items: List<TeacherPerformanceRankDto>,
) : Function1<Int, Any> {
  override fun invoke(i: Int): Any = key(items[i])
}
