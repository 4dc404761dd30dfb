/*
 * Serializable student search option; each field has a default, so JSON missing id, label or phone
 * still decodes.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentStudentSearchOptionDto(
    val id: Int = 0,
    val label: String = "",
    val phone: String? = null,
)
