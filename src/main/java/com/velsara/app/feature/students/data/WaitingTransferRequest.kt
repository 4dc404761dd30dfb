/*
 * Serializable payload holding a single class id, which has no default and must be supplied.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class WaitingTransferRequest(
    val classId: Int,
)
