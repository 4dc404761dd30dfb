/*
 * Serializable reason entry with id, title, action type and default amount, each defaulted when
 * absent.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class DcoinReasonItem(
    val id: Int = 0,
    val title: String = "",
    val actionType: String = "",
    val defaultAmount: Double = 0.0,
)
