/*
 * Serializable payload with a title, a date kept as plain text, and one entry per student.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveExamRequest(
    val title: String,
    val date: String,
    val students: List<SaveExamStudent>
)
