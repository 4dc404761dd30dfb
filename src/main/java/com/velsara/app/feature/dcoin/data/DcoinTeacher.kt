/*
 * Serializable teacher record holding a coin balance and awarded total; every property has a
 * default, so decoding tolerates absent keys.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class DcoinTeacher(
    val id: Int = 0,
    val fullName: String = "",
    val nickname: String? = null,
    val email: String? = null,
    val job: String? = null,
    val balance: Double = 0.0,
    val totalAwarded: Double = 0.0,
    val lastUpdated: String? = null,
)
