/*
 * Serializable request body with a single required phone number and no default.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentRequestPasswordSmsRequest(
    val phone: String
)
