/*
 * Describes one child's profile record as exchanged through kotlinx.serialization.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input lacking a key still decodes: id becomes 0, studentId and
 * fullName become empty, and the rest become null.
 */
@Serializable
data class ParentChildProfileDto(
    val id: Int = 0,
    val studentId: String = "",
    val fullName: String = "",

    val firstName: String? = null,
    val lastName: String? = null,
    val fathersName: String? = null,

    val birthDate: String? = null,
    val school: String? = null,
    val mobilePhone: String? = null,
    val phone2: String? = null,
    val address: String? = null,
    val parentSurname: String? = null,
    val parentName: String? = null,
    val relativeness: String? = null,
    val avatarUrl: String? = null,
)
