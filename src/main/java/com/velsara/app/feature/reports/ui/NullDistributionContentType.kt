package com.velsara.app.feature.reports.ui

// Default content type: every item gets the same (null) type.
val NullDistributionContentType: (Any?) -> Any? = { null }
