package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/** Body that links a student to a parent account; exclude is sent as the caller gives it. */
@Serializable
data class ParentLinkRequest(
    val studentId: Int,
    val exclude: Boolean,
)
