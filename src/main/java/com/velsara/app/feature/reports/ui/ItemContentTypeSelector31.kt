/*
 * Maps a list index to the content type that contentType returns for the student progression item
 * at that index.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.StudentProgressionItemDto

class ItemContentTypeSelector31(
  private val contentType: Function1<StudentProgressionItemDto, Any?>,
  private val items: List<StudentProgressionItemDto>,
) : Function1<Int, Any?> {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
