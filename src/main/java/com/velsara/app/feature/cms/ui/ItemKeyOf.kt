/*
 * Wraps a per-item key function so callers look items up by index.
 */
package com.velsara.app.feature.cms.ui

private fun itemKeyOf(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { idx -> key(items[idx]) }
