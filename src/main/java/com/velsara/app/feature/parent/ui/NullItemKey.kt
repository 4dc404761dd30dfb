package com.velsara.app.feature.parent.ui

/** Default selector for `items(...)` that returns null for every item. */
internal object NullItemKey : (Any) -> Any? { override fun invoke(p1: Any): Any? = null }
