/*
 * Serializable id-and-name pair; any field missing from decoded input falls back to its default.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class IdName(
    val id: Int = 0,
    val name: String = ""
)
