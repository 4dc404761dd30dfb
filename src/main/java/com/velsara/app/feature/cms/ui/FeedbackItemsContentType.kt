/*
 * Turns a per-item content-type function into an index lookup over the given list.
 */
package com.velsara.app.feature.cms.ui

internal class FeedbackItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return contentType.invoke(items[index])
	}
}
