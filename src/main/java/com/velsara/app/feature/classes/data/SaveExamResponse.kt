/*
 * Serializable save-exam result; omitted fields decode as success true, with zero exam id and SMS
 * count.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveExamResponse(
    val success: Boolean = true,
    val examId: Int = 0,
    val smsCount: Int = 0,
)
