/*
 * Turns an item key function into a key lookup by index.
 */
package com.velsara.app.feature.student.ui

class ItemKeyFunction(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
