/*
 * Models one summer camp entry carrying Turkmen and Russian copies of each display string, and
 * resolves them for the chosen language. Badge, title and text prefer the requested language, fall
 * back to the other one when that is null or blank, and end at an empty string.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization accepts JSON that omits any of them.
 */
@Serializable
data class StudentSummerCampDto(
    val year: Int = 0,
    val badgeTk: String? = null,
    val badgeRu: String? = null,
    val titleTk: String? = null,
    val titleRu: String? = null,
    val textTk: String? = null,
    val textRu: String? = null,
    val btnTk: String? = null,
    val btnRu: String? = null,
    val isRegistered: Boolean = false,
    val registration: StudentRegistrationSummaryDto? = null
) {
    fun localizedBadge(isTurkmen: Boolean): String {
        return if (isTurkmen) {
            // Example: badgeTk "  " and badgeRu null give "", since a blank value counts as
            // missing.
            badgeTk?.takeIf { it.isNotBlank() } ?: badgeRu.orEmpty()
        } else {
            badgeRu?.takeIf { it.isNotBlank() } ?: badgeTk.orEmpty()
        }
    }

    fun localizedTitle(isTurkmen: Boolean): String {
        return if (isTurkmen) {
            titleTk?.takeIf { it.isNotBlank() } ?: titleRu.orEmpty()
        } else {
            titleRu?.takeIf { it.isNotBlank() } ?: titleTk.orEmpty()
        }
    }

    fun localizedText(isTurkmen: Boolean): String {
        return if (isTurkmen) {
            textTk?.takeIf { it.isNotBlank() } ?: textRu.orEmpty()
        } else {
            textRu?.takeIf { it.isNotBlank() } ?: textTk.orEmpty()
        }
    }

    // Buttons do not fall back to the other language; a blank label uses the given fallback.
    fun localizedButton(isTurkmen: Boolean, fallback: String): String {
        return if (isTurkmen) {
            btnTk?.takeIf { it.isNotBlank() } ?: fallback
        } else {
            btnRu?.takeIf { it.isNotBlank() } ?: fallback
        }
    }
}
