/*
 * Serializable wallet figures; absent fields decode to enabled true and zero amounts.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherWalletDto(
    val enabled: Boolean = true,
    val balance: Double = 0.0,
    val weekGiven: Double = 0.0,
    val weekTaken: Double = 0.0,
)
