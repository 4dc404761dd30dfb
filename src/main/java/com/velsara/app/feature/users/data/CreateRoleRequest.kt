/*
 * Serializable payload with one string field, name, encoded through kotlinx.serialization.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateRoleRequest(val name: String)
