/*
 * Saves the roles chosen in selected for the user. On success it shows a confirmation and calls
 * onDone. On failure it passes the error to DzMessenger.error.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.users.data.AdminUserItem
import com.velsara.app.feature.users.data.UsersRepository

internal suspend fun saveUserRolesAndReport(
    repository: UsersRepository,
    user: AdminUserItem,
    selected: MutableState<Set<String>>,
    onDone: () -> Unit,
    saving: MutableState<Boolean>
) {
    repository.saveUserRoles(user.id, selected.value.toList())
        .onSuccess { DzMessenger.show("Hukuklar ýatda saklandy"); onDone() }
        .onFailure { DzMessenger.error(it) }
    // Runs after either outcome, so the saving flag is cleared whether the save succeeded or
    // failed.
    saving.value = false
}
