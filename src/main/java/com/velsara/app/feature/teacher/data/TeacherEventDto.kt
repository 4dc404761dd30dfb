/*
 * Holds one teacher-side event decoded by kotlinx.serialization, with text in two languages and
 * helpers that pick the right one. Every field has a default, so missing keys decode without
 * error.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherEventDto(
    val id: Int = 0,
    val titleTk: String = "",
    val titleRu: String? = null,
    val descriptionTk: String? = null,
    val descriptionRu: String? = null,
    val locationTk: String? = null,
    val locationRu: String? = null,
    val eventDate: String? = null,
    val eventDateIso: String? = null,
    val isPast: Boolean = false,
    val canMark: Boolean = false,
    val imageUrl: String? = null,
    val totalRegistered: Int = 0,
    val noticeSentAt: String? = null,
    val noticeRecipients: Int? = null,
    val myStudents: List<TeacherEventStudentDto> = emptyList(),
) {
    /**
     * A null or blank titleRu falls back to titleTk, which is returned as-is even if blank, so the
     * result is never null.
     */
    fun title(isTk: Boolean): String =
        if (isTk) titleTk else titleRu?.takeIf { it.isNotBlank() } ?: titleTk

    /**
     * The chosen language wins unless it is null or blank; then the other language's value is
     * returned unchecked, possibly null or blank.
     */
    fun description(isTk: Boolean): String? =
        if (isTk) descriptionTk?.takeIf { it.isNotBlank() } ?: descriptionRu
        else descriptionRu?.takeIf { it.isNotBlank() } ?: descriptionTk

    /**
     * Follows the same fallback rule as description.
     */
    fun location(isTk: Boolean): String? =
        if (isTk) locationTk?.takeIf { it.isNotBlank() } ?: locationRu
        else locationRu?.takeIf { it.isNotBlank() } ?: locationTk
}
