/*
 * A content-type lambda that ignores its argument and returns null.
 */
package com.velsara.app.feature.reports.ui

internal val GeneralCategoryNoContentType = { _: Any -> null }
