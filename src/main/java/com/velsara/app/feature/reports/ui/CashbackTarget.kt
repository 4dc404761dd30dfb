/*
 * Carries the ids, reason and title for a cashback action.
 */
package com.velsara.app.feature.reports.ui

data class CashbackTarget(val ids: List<Int>, val reason: String, val title: String)
