/*
 * Serializable account record; every property has a default, so kotlinx.serialization can decode
 * input that leaves any field out.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentParentAccountDto(
    val id: Int = 0,
    val loginId: String = "",
    val fullName: String = "",
    val phone: String? = null,
    val hasPassword: Boolean = false,
    val isActive: Boolean = true
)
