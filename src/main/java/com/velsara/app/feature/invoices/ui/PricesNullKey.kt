/*
 * Holds a function that ignores its argument and always returns null.
 */
package com.velsara.app.feature.invoices.ui

private val pricesNullKey: (Any?) -> Nothing? = { null }
