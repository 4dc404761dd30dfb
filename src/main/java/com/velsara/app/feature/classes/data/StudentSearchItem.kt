/*
 * Serializable record of an id, a label and an optional phone, where each field's default lets
 * decoding succeed when that field is absent.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentSearchItem(
    val id: Int = 0,
    val label: String = "",
    val phone: String? = null
)
