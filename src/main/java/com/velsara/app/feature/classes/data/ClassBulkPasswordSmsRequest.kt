/*
 * Serializable request that names a class by id; onlyWithoutPassword is true unless the caller
 * sets it.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class ClassBulkPasswordSmsRequest(
    val classId: Int,
    val onlyWithoutPassword: Boolean = true,
)
