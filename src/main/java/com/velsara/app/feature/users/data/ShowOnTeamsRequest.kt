/*
 * Holds one Boolean that kotlinx.serialization encodes as an object with a single show field.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class ShowOnTeamsRequest(val show: Boolean)
