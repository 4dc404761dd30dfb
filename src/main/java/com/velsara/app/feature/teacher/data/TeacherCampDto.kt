/*
 * Holds a teacher's camp record decoded with kotlinx.serialization, with paired Tk and Ru strings
 * that callers read through the localized getters rather than the raw fields.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON that omits a key still decodes, giving 0, false or null.
 */
@Serializable
data class TeacherCampDto(
    val year: Int = 0,
    val badgeTk: String? = null,
    val badgeRu: String? = null,
    val titleTk: String? = null,
    val titleRu: String? = null,
    val textTk: String? = null,
    val textRu: String? = null,
    val myStudentsBooked: Int = 0,
    val campStart: String? = null,
    val registered: Boolean = false,
) {
    // Localized getters fall back to the Tk value when the requested one is missing or blank.
    fun badge(isTk: Boolean) = (if (isTk) badgeTk else badgeRu)?.takeIf { it.isNotBlank() } ?: badgeTk.orEmpty()
    /**
     * For example, with isTk false, a titleRu of "  " returns titleTk, and when titleTk is null
     * the result is an empty string rather than null.
     */
    fun title(isTk: Boolean) = (if (isTk) titleTk else titleRu)?.takeIf { it.isNotBlank() } ?: titleTk.orEmpty()
    fun text(isTk: Boolean) = (if (isTk) textTk else textRu)?.takeIf { it.isNotBlank() } ?: textTk.orEmpty()
}
