/*
 * Holds one student event in kotlinx serialization form, with Turkmen and Russian text and the
 * student's registration state; the accessors choose a display language with fallback.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentEventItemDto(
    val id: Int = 0,
    val titleTk: String = "",
    val titleRu: String? = null,
    val descriptionTk: String? = null,
    val descriptionRu: String? = null,
    val locationTk: String? = null,
    val locationRu: String? = null,
    /** Human-readable date. */
    val eventDate: String? = null,
    /** ISO date if available. */
    val eventDateIso: String? = null,
    val isPast: Boolean = false,
    val imageUrl: String? = null,
    val isRegistered: Boolean = false,
    val registrationId: Int? = null,
    val registrationStatus: String? = null,
    val registeredAt: String? = null,
) {
    /**
     * Never null: Russian mode uses titleTk when titleRu is null or blank, while Turkmen mode
     * returns titleTk even if blank.
     */
    fun localizedTitle(isTurkmen: Boolean): String =
        if (isTurkmen) titleTk else (titleRu?.takeIf { it.isNotBlank() } ?: titleTk)

    /**
     * The preferred language wins only when non-blank; otherwise the other language is returned
     * unchecked, so null or blank is possible.
     */
    fun localizedDescription(isTurkmen: Boolean): String? =
        if (isTurkmen) (descriptionTk?.takeIf { it.isNotBlank() } ?: descriptionRu)
        else (descriptionRu?.takeIf { it.isNotBlank() } ?: descriptionTk)

    fun localizedLocation(isTurkmen: Boolean): String? =
        if (isTurkmen) (locationTk?.takeIf { it.isNotBlank() } ?: locationRu)
        else (locationRu?.takeIf { it.isNotBlank() } ?: locationTk)
}
