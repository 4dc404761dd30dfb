/*
 * Holds one class exam record, decoded with kotlinx.serialization.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so the JSON may leave out any key.
 */
@Serializable
data class ParentClassExamDto(
    val id: Int = 0,
    val title: String = "",
    val date: String? = null,
    val attended: Boolean? = null,
    val grade: Int? = null,
    val isRetake: Boolean = false
)
