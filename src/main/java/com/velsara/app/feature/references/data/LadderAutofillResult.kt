/*
 * Serializable holder for a count; a missing addedCount decodes as 0.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class LadderAutofillResult(
    val addedCount: Int = 0,
)
