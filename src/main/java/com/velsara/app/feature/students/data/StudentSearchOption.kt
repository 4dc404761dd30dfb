/*
 * Serializable id and label with an optional phone; defaults let decoding succeed when fields are
 * missing.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentSearchOption(
    val id: Int = 0,
    val label: String = "",
    val phone: String? = null
)
