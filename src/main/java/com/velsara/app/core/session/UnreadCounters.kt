package com.velsara.app.core.session

import kotlinx.serialization.Serializable

/** Badge counters that /api/admin/auth/me returns beside the user. */
@Serializable
data class UnreadCounters(
    val pendingAvatars: Int = 0,
    val pendingComments: Int = 0,
    val unreadCampRegs: Int = 0,
    val unreadEventRegs: Int = 0,
    val unreadFeedback: Int = 0,
)
