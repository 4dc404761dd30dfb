/*
 * A function object that ignores its argument and always returns null.
 */
package com.velsara.app.feature.reports.ui

public object NoTypeLambda5 : Function1<Any?, Any?> {
    override operator fun invoke(item: Any?): Any? = null
  }
