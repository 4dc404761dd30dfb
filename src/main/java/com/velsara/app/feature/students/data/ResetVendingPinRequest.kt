/*
 * Request body holding the new vending PIN; pin has no default, so it must be present when
 * decoded.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class ResetVendingPinRequest(
    val pin: String
)
