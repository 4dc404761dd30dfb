/*
 * Serializable id, name, optional full name and unparsed date strings; defaults let missing fields
 * decode.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StageClassItem(
    val id:           Int    = 0,
    val name:         String = "",
    val fullName:     String? = null,
    val startDateIso: String? = null,
    val endDateIso:   String? = null
)
