/*
 * Shows a searchable list of roles loaded from a UsersRepository, lets the user add a role through
 * a form sheet, and opens a per-role sheet for choosing its permissions. RolesScreen owns the list
 * state: a load effect keyed on retryKey fetches the roles, and both the retry button and a
 * successful create increment that key to reload. Tapping a card stores the role in selectedRole,
 * which shows RolePermissionsSheet. That sheet loads the role's permissions, keeps the checked
 * names as a set, and sends the whole set back on submit, closing only when the save succeeds.
 */
package com.velsara.app.feature.users.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzRowIcon
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.users.data.RoleItem
import com.velsara.app.feature.users.data.RolePermissionItem
import com.velsara.app.feature.users.data.UsersRepository

import kotlinx.coroutines.launch

@Composable
fun RolesScreen(
    repository: UsersRepository,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var roles by remember { mutableStateOf<List<RoleItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Only a trigger: its value carries no meaning, and each increment relaunches the load effect
    // below.
    var retryKey by remember { mutableStateOf(0) }
    var search by remember { mutableStateOf("") }
    var showSheet by remember { mutableStateOf(false) }
    var selectedRole by remember { mutableStateOf<RoleItem?>(null) }

    // Runs on first composition and again whenever retryKey changes. The error is cleared first so
    // an earlier failure cannot mask the new result. isLoading ends false after either outcome,
    // but only the retry button sets it back to true, so a reload after creating a role keeps the
    // old list on screen instead of showing the spinner.
    LaunchedEffect(retryKey) {
        error = null
        repository.getRoles()
            .onSuccess { roles = it }
            .onFailure { error = it.message ?: "Hukuklar ýüklenmedi" }
        isLoading = false
    }

    // Recomputed on every recomposition. A blank search keeps every role; otherwise it keeps names
    // containing the text, ignoring case, so "acc" matches "Accountant".
    val filtered = roles.filter {
        search.isBlank() || it.name.contains(search, ignoreCase = true)
    }

    Scaffold(
        topBar = {
            DzTopBar(
                title = L.roles,
                subtitle = "Jemi: ${roles.size}",
                onBack = onBack,
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { showSheet = true },
                containerColor = dzTeal,
                contentColor = Color.White,
                content = ComposableSingletonsRolesScreen.addRoleIcon,
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            DzSearchField(
                value = search,
                onValueChange = { search = it },
                placeholder = "Hukuk ady boýunça gözleg...",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )

            // Branch order matters. Loading wins over error, and error wins over empty, so a
            // failed load shows the error state rather than the empty state. The empty state also
            // appears when roles exist but none match the search.
            when {
                isLoading -> DzLoadingBox()
                error != null -> DzErrorState(
                    message = error!!,
                    onRetry = { isLoading = true; retryKey++ },
                )
                filtered.isEmpty() -> DzEmptyState(
                    title = "Hukuk tapylmady",
                    icon = Icons.Default.Security,
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by id keeps item identity stable while the filter changes. LazyColumn
                    // rejects duplicate keys, so role ids must be unique.
                    items(filtered, key = { it.id }) { role ->
                        com.velsara.app.core.ui.components.DzListCard(
                            onClick = { selectedRole = role },
                            accentColor = dzTeal,
                        ) {
                            DzRowIcon(Icons.Default.Security, dzTeal)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(role.name, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }
        }
    }

    // name and saving are remembered inside this block, so they are discarded when the sheet
    // closes and a reopened sheet starts empty.
    if (showSheet) {
        var name by remember { mutableStateOf("") }
        var saving by remember { mutableStateOf(false) }
        DzFormSheet(
            title = "Täze hukuk goşmak",
            onDismiss = { showSheet = false },
            onConfirm = {
                saving = true
                scope.launch {
                    // Submit is enabled only for non-blank text, so the trimmed name is never
                    // empty. On success the sheet closes and the retryKey bump reloads the list.
                    // On failure the sheet stays open with the typed name kept.
                    repository.createRole(name.trim())
                        .onSuccess { showSheet = false; retryKey++ }
                        .onFailure { DzMessenger.error(it) }
                    // Runs after either outcome so the submit button leaves its loading state.
                    saving = false
                }
            },
            saving = saving,
            confirmEnabled = name.isNotBlank(),
        ) {
            DzInput(
                value = name,
                onValueChange = { name = it },
                label = "Hukugyň ady",
                placeholder = "Meselem: Accountant, Editor",
                autoCapitalize = true,
            )
        }
    }

    // A non-null selection shows the permissions sheet, and dismissing it clears the selection.
    selectedRole?.let { role ->
        RolePermissionsSheet(
            repository = repository,
            role = role,
            onDismiss = { selectedRole = null },
        )
    }
}

@Composable
private fun RolePermissionsSheet(
    repository: UsersRepository,
    role: RoleItem,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var permissions by remember { mutableStateOf<List<RolePermissionItem>>(emptyList()) }
    var selected by remember { mutableStateOf<Set<String>>(emptySet()) }
    var search by remember { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }

    // Keyed on role.id so a different role reloads its permissions. If the load fails, both lists
    // stay empty and the error goes to DzMessenger.
    LaunchedEffect(role.id) {
        repository.getRolePermissions(role.id)
            .onSuccess { result ->
                permissions = result.permissions
                // Selection is tracked by permission name, not by any id, and starts from the
                // items the server marks as selected.
                selected = result.permissions.filter { it.selected }.map { it.name }.toSet()
            }
            .onFailure { DzMessenger.error(it) }
    }

    DzFormSheet(
        title = "Hukugyň rugsatlary: ${role.name}",
        onDismiss = onDismiss,
        onConfirm = {
            isSaving = true
            scope.launch {
                // Sends every selected name, including those hidden by the current search. The
                // sheet closes only on success; on failure the user's choices stay in place.
                repository.saveRolePermissions(role.id, selected.toList())
                    .onSuccess { onDismiss() }
                    .onFailure { DzMessenger.error(it) }
                isSaving = false
            }
        },
        saving = isSaving,
    ) {
        DzSearchField(
            value = search,
            onValueChange = { search = it },
            placeholder = "Rugsat ady boýunça gözleg...",
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${selected.size} / ${permissions.size} saýlandy",
                modifier = Modifier.weight(1f),
                color = dzMuted,
                fontSize = 12.sp,
            )
            // Selects from the full list, so it also checks permissions hidden by the search
            // filter.
            TextButton(onClick = { selected = permissions.map { it.name }.toSet() }) {
                Text("Hemmesi")
            }
            TextButton(onClick = { selected = emptySet() }) {
                Text("Arassala")
            }
        }

        // The search only changes what is displayed; it never alters selected.
        val visible = permissions.filter {
            search.isBlank() || it.name.contains(search, ignoreCase = true)
        }
        // Toggling adds or removes a name from the set. Because it is a Set, adding a name that is
        // already present changes nothing.
        visible.forEach { permission ->
            DzCheckboxRow(
                label = permission.name,
                checked = permission.name in selected,
                onCheckedChange = { checked ->
                    selected = if (checked) selected + permission.name else selected - permission.name
                },
            )
        }
    }
}
