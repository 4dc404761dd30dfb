/*
 * Immutable data class pairing a student id with a nullable recipient name, SMS phone list and
 * string-to-string map.
 */
package com.velsara.app.feature.reports.ui

data class SmsRow(
    val studentId: Int,
    val recipientName: String?,
    val smsPhones: List<String>,
    val vars: Map<String, String>
)
