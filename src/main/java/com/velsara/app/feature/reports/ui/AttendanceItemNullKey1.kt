/*
 * Ignores the item it is given and returns null for every argument.
 */
package com.velsara.app.feature.reports.ui

private object AttendanceItemNullKey1 : Function1<Any, Nothing?> {
  override operator fun invoke(item: Any): Nothing? = null
}
