/*
 * Wraps a per-student key function so that it can be called with a list index instead.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.AbsenceStudentDto

private class AttendanceItemKey14(
  private val key: Function1<AbsenceStudentDto, Any?>,
  private val items: List<AbsenceStudentDto>,
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = key(items[index])
}
