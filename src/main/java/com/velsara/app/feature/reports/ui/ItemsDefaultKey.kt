/*
 * Maps any item, including null, to a null key, ignoring its argument.
 */
package com.velsara.app.feature.reports.ui

val ItemsDefaultKey: (Any?) -> Any? = { null }
