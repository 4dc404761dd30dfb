/*
 * Holds one student's profile, money amounts, class links and permission flags as a record that
 * kotlinx.serialization can encode and decode.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is missing from the input.
 */
@Serializable
data class StudentItem(
    val id: Int = 0,
    val fullName: String = "",
    val birthDate: String? = null,
    val dcoin: Double = 0.0,
    val phone: String? = null,
    val avatarUrl: String? = null,
    val balance: Double = 0.0,
    val classes: List<StudentClassRef> = emptyList(),
    val canManage: Boolean = false,
    val canDelete: Boolean = false,
    val contractStatus: ContractStatus = ContractStatus.NONE,
)
