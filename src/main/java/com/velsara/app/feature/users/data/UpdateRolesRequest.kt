/*
 * Wraps a list of strings, encoded under a roles field, keeping their order; an empty list or
 * duplicates pass through unchanged.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateRolesRequest(val roles: List<String>)
