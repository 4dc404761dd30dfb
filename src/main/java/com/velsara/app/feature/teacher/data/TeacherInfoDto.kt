/*
 * Carries one teacher's fields for kotlinx.serialization encoding and decoding.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when a JSON key is absent.
 */
@Serializable
data class TeacherInfoDto(
    val id: Int = 0,
    val code: String = "",
    val name: String = "",
    val fullName: String? = null,
    val avatarUrl: String? = null,
    val subjects: String? = null,
)
