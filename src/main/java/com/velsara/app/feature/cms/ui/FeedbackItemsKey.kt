/*
 * Turns a per-item key function into an index lookup over the given list.
 */
package com.velsara.app.feature.cms.ui

internal class FeedbackItemsKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return key.invoke(items[index])
	}
}
