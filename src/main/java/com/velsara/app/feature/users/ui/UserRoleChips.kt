/*
 * Renders one DzChip per role of the user, in iteration order; an empty role list renders nothing.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.runtime.Composable
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.feature.users.data.AdminUserItem

@Composable
fun UserRoleChips(user: AdminUserItem) {
    user.roles.forEach { role -> DzChip(role) }
}
