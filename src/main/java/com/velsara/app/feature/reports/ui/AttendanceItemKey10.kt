/*
 * Turns a per-class key function into the index-based form by reading items[index] first, so an
 * out-of-range index throws.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.ClassAttendanceStatsDto

private class AttendanceItemKey10(
  private val key: Function1<ClassAttendanceStatsDto, Any?>,
  private val items: List<ClassAttendanceStatsDto>,
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = key(items[index])
}
