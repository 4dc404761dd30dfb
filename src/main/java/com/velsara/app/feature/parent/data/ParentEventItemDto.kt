/*
 * Holds one event as decoded from serialized data, with Turkmen and Russian text variants; the
 * localized methods pick the requested language and fall back to the other one.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Defaults apply when a key is absent, so a sparse payload still decodes.
 */
@Serializable
data class ParentEventItemDto(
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
    val imageUrl: String? = null,
    val registeredChildren: List<ParentEventRegisteredChildDto> = emptyList()
) {
    fun localizedTitle(isTurkmen: Boolean): String {
        // Turkmen returns titleTk even when blank; Russian falls back to titleTk when titleRu is
        // null or blank.
        return if (isTurkmen) titleTk else (titleRu?.takeIf { it.isNotBlank() } ?: titleTk)
    }

    fun localizedDescription(isTurkmen: Boolean): String? {
        // The fallback value is not blank-checked, so descriptionTk "" with descriptionRu null
        // gives null.
        return if (isTurkmen) descriptionTk?.takeIf { it.isNotBlank() } ?: descriptionRu else descriptionRu?.takeIf { it.isNotBlank() } ?: descriptionTk
    }

    fun localizedLocation(isTurkmen: Boolean): String? {
        return if (isTurkmen) locationTk?.takeIf { it.isNotBlank() } ?: locationRu else locationRu?.takeIf { it.isNotBlank() } ?: locationTk
    }
}
