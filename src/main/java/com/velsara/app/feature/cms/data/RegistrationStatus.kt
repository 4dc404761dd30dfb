/*
 * Maps registration status codes to bilingual display labels.
 */
package com.velsara.app.feature.cms.data

object RegistrationStatus {
    val all: List<Pair<String, String>> = listOf(
        "New" to "Täze (New)",
        "Contacted" to "Habarlaşyldy (Contacted)",
        "Confirmed" to "Tassyklandy (Confirmed)",
        "Cancelled" to "Ýatyryldy (Cancelled)",
    )

    /**
     * An unknown code is returned unchanged, e.g. "Pending" gives "Pending"; only null falls back
     * to the New label.
     */
    fun label(status: String?): String =
        all.firstOrNull { it.first == status }?.second ?: status ?: "Täze (New)"
}
