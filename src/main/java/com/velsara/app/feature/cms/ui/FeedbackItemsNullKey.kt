package com.velsara.app.feature.cms.ui

/** Default content type for feedback list items: always null. */
private val feedbackItemsNullKey: ((Any?) -> Nothing?) =
    { null }
