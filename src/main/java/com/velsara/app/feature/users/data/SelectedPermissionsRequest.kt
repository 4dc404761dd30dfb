/*
 * Wraps a list of permission name strings; having no default, decoding fails when the field is
 * absent.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class SelectedPermissionsRequest(
    val selectedPermissions: List<String>
)
