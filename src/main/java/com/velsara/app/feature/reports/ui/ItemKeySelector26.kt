/*
 * Turns a list index into the key of the progression item there; lazy list keys must be unique.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.StudentProgressionItemDto

class ItemKeySelector26(
  private val key: Function1<StudentProgressionItemDto, Any>,
  private val items: List<StudentProgressionItemDto>,
) : Function1<Int, Any> {
  override fun invoke(i: Int): Any = key(items[i])
}
