package com.velsara.app.feature.reports.ui

/**
 * Internal, so the status sheet's pieces share it.
 */
internal data class StatusPreset(val key: String, val label: String, val min: Int, val max: Int)
