/*
 * Serializable record of one registration entry; every property has a default, so JSON missing a
 * key decodes to 0, null or false instead of failing.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class RegistrationItem(
    val id: Int = 0,
    val studentId: Int? = null,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val type: String? = null,
    val eventTitle: String? = null,
    val birthDate: String? = null,
    val note: String? = null,
    val status: String? = null,
    val isRead: Boolean = false,
    val date: String? = null,
)
