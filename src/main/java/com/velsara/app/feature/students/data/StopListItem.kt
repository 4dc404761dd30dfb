/*
 * Holds one student's stop-list entry as serializable data.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing keys; dates stay unparsed strings
 * and isActive defaults to true.
 */
@Serializable
data class StopListItem(
    val id: Int = 0,
    val studentId: Int = 0,
    val studentName: String? = null,
    val birthDate: String? = null,
    val mobilePhone: String? = null,
    val phone2: String? = null,
    val parentName: String? = null,
    val reason: String? = null,
    val isActive: Boolean = true,
    val createdAt: String? = null,
    val createdBy: String? = null
)
