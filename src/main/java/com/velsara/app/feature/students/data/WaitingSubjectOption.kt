package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Defaults let partial payloads decode; display gives "A / Math", or "Math" without group.
 */
@Serializable
data class WaitingSubjectOption(
    val id: Int = 0,
    val name: String = "",
    val group: String? = null,
) {
    // The group prefix is left out when it is blank or only a dash placeholder.
    val display: String
        get() = listOfNotNull(
            group?.takeIf { it.isNotBlank() && it != "—" },
            name,
        ).joinToString(" / ")
}
