/*
 * Flips a user's blocked flag through the repository and, on success, confirms and calls reload so
 * the list refetches. The same reload helper is used by the team-order save and the show-on-teams
 * toggle.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.users.data.AdminUserItem
import com.velsara.app.feature.users.data.UsersRepository

internal suspend fun toggleBlock(
    repository: UsersRepository,
    user: AdminUserItem,
    reloadKey: MutableState<Int>
) {
    // Sends the opposite of the captured user.isBlocked; for example, a user loaded with isBlocked
    // = true is sent false.
    repository.setBlock(user.id, !user.isBlocked)
        .onSuccess { DzMessenger.show("Üýtgedildi"); reload(reloadKey) }
        .onFailure { DzMessenger.error(it) }
}

/** Bumps [reloadKey], which the users list's loading effect is keyed on. */
internal fun reload(reloadKey: MutableState<Int>) {
    reloadKey.value++
}
