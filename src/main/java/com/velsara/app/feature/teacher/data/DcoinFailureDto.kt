/*
 * Serializable failure entry; every field has a default, so missing keys still decode.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class DcoinFailureDto(
    val studentId: Int = 0,
    val name: String? = null,
    val message: String? = null,
)
