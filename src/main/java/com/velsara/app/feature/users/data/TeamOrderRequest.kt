/*
 * Holds one Int that kotlinx.serialization encodes as an object with a single order field.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class TeamOrderRequest(val order: Int)
