/*
 * Bundles twelve optional contact text fields into one serializable value, so any subset can be
 * set while the rest stay null.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Since every property has a default, decoding accepts input that omits any of these keys and
 * leaves those fields null.
 */
@Serializable
data class StudentContactPatch(
    val lastName: String? = null,
    val firstName: String? = null,
    val fathersName: String? = null,
    val mobilePhone: String? = null,
    val homePhone: String? = null,
    val phone2: String? = null,
    val parentSurname: String? = null,
    val parentName: String? = null,
    val relativeness: String? = null,
    val addressLine1: String? = null,
    val addressRegion: String? = null,
    val school: String? = null
)
