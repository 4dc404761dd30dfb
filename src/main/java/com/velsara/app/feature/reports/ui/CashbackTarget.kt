package com.velsara.app.feature.reports.ui

/**
 * This is private, so only code in this file can create it.
 */
private data class CashbackTarget(val ids: List<Int>, val reason: String, val title: String)
