/*
 * Serializable payload carrying only a name, which has no default.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class RelativeSave(
    val name: String,
)
