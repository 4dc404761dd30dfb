/*
 * Serializable selectable option pairing an id with a name and optional code.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class OptionItem(
    val id: Int = 0,
    val name: String = "",
    val code: String? = null
) {
    /**
     * Blank name falls back to code, and to an empty string if code is null.
     */
    val display: String
        get() = name.ifBlank { code.orEmpty() }
}
