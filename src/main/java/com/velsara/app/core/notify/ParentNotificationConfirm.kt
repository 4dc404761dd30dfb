/*
 * Wraps a list of integer ids in one kotlinx-serializable data object.
 */
package com.velsara.app.core.notify

import kotlinx.serialization.Serializable

@Serializable
data class ParentNotificationConfirm(
    val ids: List<Int>,
)
