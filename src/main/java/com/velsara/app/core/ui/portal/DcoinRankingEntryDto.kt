/*
 * Holds one decoded ranking row; defaults let kotlinx.serialization accept JSON objects that omit
 * any field.
 */
package com.velsara.app.core.ui.portal

import kotlinx.serialization.Serializable

@Serializable
data class DcoinRankingEntryDto(
    val place: Int = 0,
    val studentId: Int = 0,
    val name: String = "",
    val group: String? = null,
    val avatarUrl: String? = null,
    val earned: Double = 0.0,
    val isMe: Boolean = false
)
