/*
 * Wraps a per-item content-type function so callers look items up by index.
 */
package com.velsara.app.feature.cms.ui

private fun itemContentTypeOf(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { idx -> contentType(items[idx]) }
