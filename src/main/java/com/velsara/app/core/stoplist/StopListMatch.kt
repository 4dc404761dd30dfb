package com.velsara.app.core.stoplist

import kotlinx.serialization.Serializable

/**
 * Модель совпадения со стоп-листом.
 */
@Serializable
data class StopListMatch(
    val id: Int = 0,
    val studentId: Int = 0,
    val studentName: String? = null,
    val reason: String? = null,
    val createdAt: String? = null,
    val sameStudent: Boolean = false
)
