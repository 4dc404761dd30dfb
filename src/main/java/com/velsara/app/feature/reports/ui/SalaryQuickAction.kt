/*
 * String constant keys for two salary quick actions.
 */
package com.velsara.app.feature.reports.ui

object SalaryQuickAction {
    const val ZAMENA = "zamena"
    const val AWANS = "awans"
}
