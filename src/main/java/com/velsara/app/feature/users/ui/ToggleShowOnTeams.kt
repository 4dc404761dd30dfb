/*
 * A callback that toggles whether a user shows on teams without suspending the caller: invoke
 * launches the request in scope and returns at once.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.users.data.AdminUserItem
import com.velsara.app.feature.users.data.UsersRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleShowOnTeams(
    private val scope: CoroutineScope,
    private val repository: UsersRepository,
    private val user: AdminUserItem,
    private val reloadKey: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Sends the negation of showOnTeams from this user snapshot. The change shows only
            // after reload bumps reloadKey and the list loads fresh data.
            repository.setShowOnTeams(user.id, !user.showOnTeams)
                .onSuccess { DzMessenger.show("Üýtgedildi"); reload(reloadKey) }
                .onFailure { DzMessenger.error(it) }
        }
    }
}
