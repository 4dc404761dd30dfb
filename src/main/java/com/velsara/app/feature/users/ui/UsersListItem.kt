/*
 * Renders one row of a lazy users list by taking the item at the given index, wrapping it in a
 * DzCard and passing the shared coroutine scope, repository and mutable target and reload states
 * through to UsersItemContent unchanged.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.users.data.AdminUserItem
import com.velsara.app.feature.users.data.UsersRepository

import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.UsersListItem(
    items: List<AdminUserItem>,
    index: Int,
    onNavigate: (AppRoute) -> Unit,
    scope: CoroutineScope,
    repository: UsersRepository,
    rolesTarget: MutableState<AdminUserItem?>,
    reloadKey: MutableState<Int>,
    orderTarget: MutableState<Pair<AdminUserItem, List<AdminOrderItem>>?>,
    blockTarget: MutableState<AdminUserItem?>,
) {
    // The list is indexed directly, so index must lie within the bounds of items or an
    // IndexOutOfBoundsException is thrown.
    val item = items[index]
    DzCard {
        UsersItemContent(
            item = item,
            onNavigate = onNavigate,
            scope = scope,
            repository = repository,
            rolesTarget = rolesTarget,
            reloadKey = reloadKey,
            orderTarget = orderTarget,
            blockTarget = blockTarget,
        )
    }
}
