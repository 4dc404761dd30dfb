/*
 * Carries a serializable summer camp block with Turkmen and Russian variants of each text plus a
 * list of child entries; its getters pick one language by a flag.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentSummerCampDto(
    val year: Int = 0,
    val badgeTk: String? = null,
    val badgeRu: String? = null,
    val titleTk: String? = null,
    val titleRu: String? = null,
    val textTk: String? = null,
    val textRu: String? = null,
    val btnTk: String? = null,
    val btnRu: String? = null,
    val children: List<ParentSummerCampChildDto> = emptyList(),
) {
    /**
     * Uses the chosen language when non-blank, else the other one, else empty; for example, a
     * blank badgeTk and a badgeRu of "X" give "X" for Turkmen.
     */
    fun localizedBadge(isTurkmen: Boolean): String =
        if (isTurkmen) badgeTk?.takeIf { it.isNotBlank() } ?: badgeRu.orEmpty()
        else badgeRu?.takeIf { it.isNotBlank() } ?: badgeTk.orEmpty()

    fun localizedTitle(isTurkmen: Boolean): String =
        if (isTurkmen) titleTk?.takeIf { it.isNotBlank() } ?: titleRu.orEmpty()
        else titleRu?.takeIf { it.isNotBlank() } ?: titleTk.orEmpty()

    fun localizedText(isTurkmen: Boolean): String =
        if (isTurkmen) textTk?.takeIf { it.isNotBlank() } ?: textRu.orEmpty()
        else textRu?.takeIf { it.isNotBlank() } ?: textTk.orEmpty()

    /**
     * Only the chosen language is tried before fallback, so a blank btnTk returns fallback even
     * when btnRu is set.
     */
    fun localizedButton(isTurkmen: Boolean, fallback: String): String =
        (if (isTurkmen) btnTk?.takeIf { it.isNotBlank() } else btnRu?.takeIf { it.isNotBlank() })
            ?: (if (isTurkmen) btnTk else btnRu)?.takeIf { it.isNotBlank() }
            ?: fallback
}
