/*
 * Turns a per-class content-type function into an index-based one by looking up items[index]; an
 * index outside the list throws.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.ClassAttendanceStatsDto

private class AttendanceItemType11(
  private val contentType: Function1<ClassAttendanceStatsDto, Any?>,
  private val items: List<ClassAttendanceStatsDto>,
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
