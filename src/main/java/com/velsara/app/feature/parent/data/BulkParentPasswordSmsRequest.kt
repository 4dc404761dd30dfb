/*
 * Serializable request holding optional class and stage ids plus a flag that defaults to true.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class BulkParentPasswordSmsRequest(
    val classId: Int? = null,
    val stageId: Int? = null,
    val onlyWithoutPassword: Boolean = true,
)
