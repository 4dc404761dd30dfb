/*
 * Serializable class choice whose defaults let decoding succeed when the JSON leaves out id, name
 * or fullName.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentClassOptionDto(
    val id: Int = 0,
    val name: String = "",
    val fullName: String? = null
)
