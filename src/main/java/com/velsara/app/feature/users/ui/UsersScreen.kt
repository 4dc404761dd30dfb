/*
 * Shows an admin list of users loaded from UsersRepository and narrows it locally by team
 * membership and a text search. It also opens overlays to edit a user's roles, to block or unblock
 * a user, and to set a user's team order. All state lives in remembered variables inside
 * UsersScreen. Incrementing reloadCount reruns the loading effect, and each successful change does
 * this to refetch the list. The three nullable user holders each open one overlay while they are
 * non-null. UserRolesSheet loads its own role options and calls onSaved so the parent closes it
 * and reloads.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.users.data.AdminUserItem
import com.velsara.app.feature.users.data.UserRoleOption
import com.velsara.app.feature.users.data.UsersRepository
import kotlinx.coroutines.launch

@Composable
fun UsersScreen(repository: UsersRepository, onBack: () -> Unit, onNavigate: (AppRoute) -> Unit) {
    val scope = rememberCoroutineScope()
    var users by remember { mutableStateOf<List<AdminUserItem>>(emptyList()) }
    // Starts true so the first composition shows the spinner. The effect never sets it back to
    // true, so refetches after a change keep the current list on screen instead of showing the
    // spinner.
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // The only key of the loading effect, so every increment causes exactly one new getUsers call.
    val reloadKey = remember { mutableStateOf(0) }
    var reloadCount by reloadKey
    var search by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf("all") }
    var selectedUser by remember { mutableStateOf<AdminUserItem?>(null) }
    var blockUser by remember { mutableStateOf<AdminUserItem?>(null) }
    var teamOrderUser by remember { mutableStateOf<AdminUserItem?>(null) }

    // Bumping the key restarts the LaunchedEffect below
    fun reload() {
        reloadCount++
    }
    // The error is cleared first so a retry does not keep showing the old failure. On failure,
    // users keeps its previous contents.
    LaunchedEffect(reloadCount) {
        error = null
        // Falls back to a fixed message when the exception has no message.
        repository.getUsers().onSuccess { users = it }.onFailure { error = it.message ?: "Ulanyjylar ýüklenmedi" }
        isLoading = false
    }

    // Recomputed on every recomposition from users, filter and search. For example, with filter
    // "team" and search "ali", a team user whose email is "Ali@x" is kept, while a non-team user
    // never is. Null fields are dropped before matching, and a blank search matches everyone.
    val filtered = users.filter { user ->
        val matchesFilter = filter == "all" || (filter == "team" && user.showOnTeams) || (filter == "non-team" && !user.showOnTeams)
        val matchesSearch = search.isBlank() || listOfNotNull(user.userName, user.fullname, user.email, user.job).any { it.contains(search, ignoreCase = true) }
        matchesFilter && matchesSearch
    }

    // The Excel action in the top bar exports the whole users list, not the filtered one, with
    // yes/no and status text written out per row.
    Scaffold(
        topBar = {
            DzTopBar(
                title = L.users,
                subtitle = "Jemi: ${users.size}",
                onBack = onBack,
                actions = {
                    IconButton(onClick = { onNavigate(AppRoute.Roles) }) { Icon(Icons.Default.Security, "Hukuk dolandyryşy") }

                    // Excel eksport — ähli ulanyjylar maglumaty
                    DzOverflowMenu(
                        actions = listOf(
                            dzExcelAction(
                                scope       = scope,
                                fileName    = "Ulanyjylar",
                                sheetName   = "Ulanyjylar",
                                rows        = users,
                                columns     = {
                                    col("ID") { it.id }
                                    col("Ulanyjy ady") { it.userName }
                                    col("Doly ady") { it.fullname }
                                    col("Email") { it.email }
                                    col("Nickname") { it.nickname }
                                    col("Wezipesi") { it.job }
                                    col("Komandada") { if (it.showOnTeams) "Hawa" else "Ýok" }
                                    col("Tertip") { it.teamOrder }
                                    col("Status") { if (it.isBlocked) "Blokirlenen" else "Işjeň" }
                                    col("Hukuklary") { it.roles.joinToString(", ") }
                                }
                            )
                        )
                    )
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { onNavigate(AppRoute.UserEdit(null)) }, containerColor = dzTeal, contentColor = Color.White) { Icon(Icons.Default.Add, "Täze ulanyjy") }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The search field and filter chips stay visible above the loading, error and empty
            // states.
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                DzSearchField(value = search, onValueChange = { search = it }, placeholder = "Ulanyjy, email, wezipe gözle...")
                // The chip keys are the same strings the filter lambda compares against. Any key
                // other than "all" or "team" gets the non-team label.
                DzFilterChips(items = listOf("all", "team", "non-team"), selected = filter, onSelect = { filter = it }, label = { when (it) { "all" -> "Ählisi"; "team" -> "Komandada"; else -> "Komandada däl" } })
            }
            when {
                // Order matters here: loading wins over error, and error wins over empty. The
                // empty state also appears when users exist but none pass the filter and search.
                isLoading -> DzLoadingBox()
                // Sets isLoading before bumping the key because the effect itself only ever sets
                // it to false.
                error != null -> DzErrorState(message = error!!, onRetry = { isLoading = true; reload() })
                filtered.isEmpty() -> DzEmptyState(message = "Ulanyjy tapylmady", icon = Icons.Default.People)
                else -> LazyColumn(contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Rows are keyed by id so their state follows the user when filtering reorders
                    // or removes rows. This requires ids to be unique.
                    items(filtered, key = { it.id }) { user ->
                        DzUserRow(
                            user = user,
                            onClick = { selectedUser = user },
                            onEditClick = { onNavigate(AppRoute.UserEdit(user.id)) },
                            onBlockClick = { blockUser = user },
                            onTeamOrderClick = { teamOrderUser = user },
                            onTeamsClick = ToggleShowOnTeams(scope, repository, user, reloadKey),
                        )
                    }
                }
            }
        }
    }

    // On save, the sheet closes and the list reloads to pick up the new roles.
    selectedUser?.let { user ->
        UserRolesSheet(repository = repository, user = user, onDismiss = { selectedUser = null }, onSaved = { selectedUser = null; reloadCount++ })
    }

    // The message, confirm text and destructive styling all come from the user's current
    // isBlocked. A user who is not blocked gets the destructive "block" wording.
    blockUser?.let { user ->
        DzConfirmDialog(
            title = "Duýduryş",
            message = if (user.isBlocked) "\"${user.userName}\" ulanyjyny açmak isleýärsiňizmi?" else "\"${user.userName}\" ulanyjyny bloklamak isleýärsiňizmi?",
            confirmText = if (user.isBlocked) "Hawa, aç" else "Hawa, blokla",
            onConfirm = {
                blockUser = null
                scope.launch {
                    // The success text uses isBlocked as it was captured before the toggle, so a
                    // user who was blocked reports "opened". On failure there is no reload.
                    repository.setBlock(user.id, !user.isBlocked).onSuccess { DzMessenger.success(if (user.isBlocked) "Ulanyjy açyldy" else "Ulanyjy blokirlendi"); reloadCount++ }.onFailure { DzMessenger.error(it) }
                }
            },
            onDismiss = { blockUser = null },
            destructive = !user.isBlocked
        )
    }

    teamOrderUser?.let { user ->
        var teamOrder by remember(user) { mutableStateOf(user.teamOrder) }
        DzFormSheet(
            title = "Komanda tertibi: ${user.userName}",
            onDismiss = { teamOrderUser = null },
            onConfirm = {
                teamOrderUser = null
                scope.launch {
                    // Sends the draft value held at confirm time, even though teamOrderUser is
                    // already null.
                    repository.setTeamOrder(user.id, teamOrder).onSuccess { DzMessenger.success("Komanda tertibi üýtgedildi"); reloadCount++ }.onFailure { DzMessenger.error(it) }
                }
            }
        ) {
            // Passes a range of 0 to 999 to the input.
            DzNumberInput(label = "Tertip belgisi", value = teamOrder, onValueChange = { teamOrder = it }, min = 0, max = 999)
        }
    }
}

/**
 * Loads the user's role options when opened and lets the admin toggle them. It saves the selection
 * as a list of display names, and calls onSaved only when the save succeeds.
 */
@Composable
private fun UserRolesSheet(repository: UsersRepository, user: AdminUserItem, onDismiss: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Stays empty until getUserRoles succeeds, so the sheet shows no checkboxes before then or
    // after a failure.
    var roles by remember { mutableStateOf<List<UserRoleOption>>(emptyList()) }
    var selectedRoles by remember { mutableStateOf<Set<String>>(emptySet()) }
    var isSaving by remember { mutableStateOf(false) }

    // Keyed on user.id, so opening the sheet for another user refetches that user's roles.
    LaunchedEffect(user.id) {
        repository.getUserRoles(user.id).onSuccess { dto ->
            roles = dto.roles
            // Roles are identified by their display string, so two options with the same display
            // collapse into one selection.
            selectedRoles = dto.roles.filter { it.selected }.map { it.display }.toSet()
        }.onFailure { DzMessenger.error(it) }
    }

    DzFormSheet(
        title = "Ulanyjynyň hukuklary: ${user.userName}",
        onDismiss = onDismiss,
        saving = isSaving,
        onConfirm = {
            isSaving = true
            scope.launch {
                // On failure the sheet stays open with the same selection, so the save can be
                // retried.
                repository.saveUserRoles(user.id, selectedRoles.toList()).onSuccess { DzMessenger.success("Hukuklar saklandy"); onSaved() }.onFailure { DzMessenger.error(it) }
                // Runs after either outcome so the sheet's loading indicator always stops.
                isSaving = false
            }
        }
    ) {
        // Checkboxes follow the order of the roles returned by the repository.
        roles.forEach { role ->
            DzCheckboxRow(
                label = role.display,
                checked = selectedRoles.contains(role.display),
                onCheckedChange = { checked ->
                    selectedRoles = if (checked) selectedRoles + role.display else selectedRoles - role.display
                }
            )
        }
    }
}
