/*
 * Saves a user's team order from the order state. On success it shows a confirmation and calls
 * reload, so the users list loads again. On failure the error goes to DzMessenger.error and
 * nothing is reloaded.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.users.data.AdminUserItem
import com.velsara.app.feature.users.data.UsersRepository

internal suspend fun saveTeamOrder(
    repository: UsersRepository,
    user: AdminUserItem,
    order: MutableState<Int>,
    reloadKey: MutableState<Int>
) {
    repository.setTeamOrder(user.id, order.value)
        .onSuccess { DzMessenger.show("Ýatda saklandy"); reload(reloadKey) }
        .onFailure { DzMessenger.error(it) }
}
