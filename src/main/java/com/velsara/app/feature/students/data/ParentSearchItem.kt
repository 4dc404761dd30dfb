/*
 * Models one parent search result as a serializable data class; every field has a default, so
 * input that leaves out keys still decodes.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * welayatId and etrapId default to null rather than 0, so an absent id stays distinct from a real
 * one.
 */
@Serializable
data class ParentSearchItem(
    val id: Int = 0,
    val value: String = "",
    val label: String = "",
    val parentSurname: String = "",
    val parentName: String = "",
    val relativeness: String = "",
    val mobilePhone: String = "",
    val phone2: String = "",
    val homePhone: String = "",
    val address: String = "",
    val addressRegion: String = "",
    val welayatId: Int? = null,
    val etrapId: Int? = null,
    val etrap: String = "",
)
