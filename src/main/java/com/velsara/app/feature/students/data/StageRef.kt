/*
 * Serializable id, name and current flag, each defaulted so missing fields still decode.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StageRef(
    val id:        Int     = 0,
    val name:      String  = "",
    val isCurrent: Boolean = false
)
