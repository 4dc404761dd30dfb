package com.velsara.app.feature.reports.ui

/**
 * Private, so visible only within this file.
 */
private data class StatusPreset(val key: String, val label: String, val min: Int, val max: Int)
