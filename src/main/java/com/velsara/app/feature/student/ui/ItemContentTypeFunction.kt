/*
 * Adapts an item content-type function into a lookup by list index.
 */
package com.velsara.app.feature.student.ui

class ItemContentTypeFunction(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
