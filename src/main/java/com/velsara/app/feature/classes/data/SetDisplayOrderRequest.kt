/*
 * Serializable request body carrying a single integer display order.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SetDisplayOrderRequest(val displayOrder: Int)
