/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.velsara.app.feature.reports.ui

private object AttendanceItemNullType13 : Function1<Any, Nothing?> {
  override operator fun invoke(item: Any): Nothing? = null
}
