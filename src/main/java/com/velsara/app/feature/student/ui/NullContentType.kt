package com.velsara.app.feature.student.ui

// Default content type for lazy list items: none.
object NullContentType : (Any?) -> Nothing? {
  /**
   * Returns null for every item, so all items share one content type.
   */
  override fun invoke(item: Any?): Nothing? = null
}
