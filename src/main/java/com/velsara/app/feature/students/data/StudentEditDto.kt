/*
 * Carries one student's editable record as a flat serializable value: personal and document
 * fields, parent or guardian contacts, and address and school, each defaulting to an empty string,
 * zero or null.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, kotlinx.serialization treats each one as optional, so a
 * JSON object missing a key still decodes and that field takes its default.
 */
@Serializable
data class StudentEditDto(
    val id: Int = 0,
    val firstName: String = "",
    val lastName: String = "",
    val fathersName: String = "",
    val birthDate: String = "",
    val documentSeriesId: Int? = null,
    val documentNumber: String = "",
    val avatarUrl: String = "",
    // Parent / guardian
    val parentSurname: String = "",
    val parentName: String = "",
    val relativeness: String = "",
    val mobilePhone: String = "",
    val phone2: String = "",
    val homePhone: String = "",
    // Address
    val welayatId: Int? = null,
    val etrapId: Int? = null,
    val addressLine1: String = "",
    val addressRegion: String = "",
    val school: String = "",
)
