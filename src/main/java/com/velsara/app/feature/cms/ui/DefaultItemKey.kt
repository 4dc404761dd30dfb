/*
 * Yields a null key for every item, whatever it holds.
 */
package com.velsara.app.feature.cms.ui

private fun defaultItemKey(item: Any?): Any? = null
