/*
 * Decodes a toggle result carrying one boolean status, which is false when the field is absent.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class BookToggleResponse(
    val status: Boolean = false
)
