/*
 * Wraps a user as a no-argument callback that, when invoked, hands onNavigate the edit route built
 * from that user's id.
 */
package com.velsara.app.feature.users.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.users.data.AdminUserItem

internal class NavigateToUserEdit(
    private val onNavigate: (AppRoute) -> Unit,
    private val user: AdminUserItem,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.UserEdit(user.id))
    }
}
