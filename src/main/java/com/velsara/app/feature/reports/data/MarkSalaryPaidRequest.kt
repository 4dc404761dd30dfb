/*
 * Serializable request body carrying a year, a month, a list of user IDs and a paid flag.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class MarkSalaryPaidRequest(val year: Int, val month: Int, val userIds: List<Int>, val isPaid: Boolean)
