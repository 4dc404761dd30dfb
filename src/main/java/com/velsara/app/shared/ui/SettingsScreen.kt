/*
 * Builds the settings screen from the signed-in user, which it collects from the session
 * repository, and from role checks on that repository that decide which cards appear. Remembered
 * boolean flags control the overlays: one per change-password sheet, one for the logout
 * confirmation and, for admins, one for the server dialog. The sheets and the logout dialog are
 * emitted after the main column, outside the scrolled content. Click handlers first change values
 * in memory, then launch the suspending follow-up work on the composition's coroutine scope, which
 * is cancelled when the screen leaves composition.
 */
package com.velsara.app.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzAvatar
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.update.AppUpdateController
import com.velsara.app.core.update.AppUpdater
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.ui.StaffVendingCard
import com.velsara.app.feature.student.data.StudentPortalRepository
import org.koin.compose.koinInject
import kotlinx.coroutines.launch

/**
 * Settings screen: profile and roles, vending card, language selector,
 * links and actions, admin API server setting and logout.
 */
@Composable
fun SettingsScreen(
    sessionRepo: SessionRepository,
    studentRepo: StudentPortalRepository = koinInject(),
    parentRepo: ParentPortalRepository = koinInject(),
    controller: AppUpdateController = koinInject(),
    onLogout: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    // Work launched here (language, server URL, update check, logout) runs on a scope owned by
    // this composition, so it is cancelled if the screen is removed mid-call.
    val scope = rememberCoroutineScope()
    // collectAsState recomposes the screen whenever the session's user changes; the user may be
    // null, so every read below uses safe calls with fallbacks.
    val user by sessionRepo.user.collectAsState()
    // Plain remember keeps these flags across recompositions but not across activity recreation,
    // so an open dialog or sheet closes after, for example, a rotation.
    var showLogoutDialog by remember { mutableStateOf(false) }
    // Change-password sheets, one per role.
    var showStudentPasswordSheet by remember { mutableStateOf(false) }
    var showParentPasswordSheet by remember { mutableStateOf(false) }
    var showStaffPasswordSheet by remember { mutableStateOf(false) }

    // The top bar sits outside the scrolling column, so it stays fixed while the cards scroll.
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        DzTopBar(L.settings)

        // verticalScroll is applied before padding, so the 16dp padding belongs to the scrolled
        // content and scrolls with it rather than framing a fixed viewport.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Profile card
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            ) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    DzAvatar(user?.avatarUrl, user?.name, size = 56.dp)
                    Spacer(Modifier.width(16.dp))
                    Column {
                        // First line is the display name, the second the email or phone.
                        val displayName = user?.name?.takeIf { it.isNotBlank() } ?: "Ulanyjy"
                        Text(displayName, fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium)
                        // Fallback chain: a null or blank email falls through to the phone, and a
                        // null phone gives an empty line. For example, an email of " " with a null
                        // phone renders "", which keeps the line in place under the name.
                        val emailLine = user?.email?.takeIf { it.isNotBlank() }
                            ?: (user?.phone ?: "")
                        Text(emailLine, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(6.dp))
                        // Role badges
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                            // A null roles list adds no role badges; the two ID badges appear only
                            // when the repository returns a non-null ID and are prefixed "st_" or
                            // "pr_".
                            user?.roles?.forEach { role -> DzBadge(role) }
                            sessionRepo.getStudentId()?.let { DzBadge("st_$it") }
                            sessionRepo.getParentId()?.let { DzBadge("pr_$it") }
                        }
                    }
                }
            }

            // The vending card is shown only to sessions that are neither student nor parent,
            // which includes admins.
            if (!sessionRepo.isStudent() && !sessionRepo.isParent()) StaffVendingCard(parentRepo)

            // Language selector: Turkmen / Russian.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.Language,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = dzTeal,
                        )
                        Spacer(Modifier.width(8.dp))
                        // The heading switches between two fixed strings on a single boolean, so
                        // any state other than true shows the Russian heading.
                        Text(if (L.isTurkmen) "Dil sazlamasy" else "Язык интерфейса", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    }
                    Spacer(Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Türkmençe
                        val isTk = L.currentLanguage == "tk"
                        // Selection is recomputed from the current language code on each
                        // recomposition, not stored locally; a code other than "tk" or "ru" leaves
                        // both buttons unselected.
                        RadioButton(
                            selected = isTk,
                            onClick = { L.setLanguage("tk"); scope.launch { setLanguageTk() } },
                            colors = RadioButtonDefaults.colors(selectedColor = dzTeal),
                        )
                        Text("Türkmençe", style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.width(24.dp))
                        // Русский
                        val isRu = L.currentLanguage == "ru"
                        RadioButton(
                            selected = isRu,
                            onClick = { L.setLanguage("ru"); scope.launch { setLanguageRu() } },
                            colors = RadioButtonDefaults.colors(selectedColor = dzTeal),
                        )
                        Text("Русский", style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            // Notification settings for parents.
            if (sessionRepo.isParent()) {
                // Only parent sessions get this card; staff and students skip it entirely.
                ParentNotificationsCard()
            }

            // Links & actions
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            ) {
                Column {
                    // The role checks run in order, parent first, so a session that reports both
                    // parent and student opens the parent sheet; every other session gets the
                    // staff sheet.
                    DzInfoRow("🔑", L.changePassword, modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        onClick = {
                        // Open the change-password sheet matching the user's role.
                        when {
                            sessionRepo.isParent() -> showParentPasswordSheet = true
                            sessionRepo.isStudent() -> showStudentPasswordSheet = true
                            else -> showStaffPasswordSheet = true
                        }
                    })
                    HorizontalDivider()
                    DzInfoRow("🌐", L.openSite, modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        onClick = { uriHandler.openUri(ApiConfig.resolveUrl("/Welcome")) })
                    // The divider sits inside the condition, so on platforms without update
                    // support no trailing divider is left under the site link.
                    if (AppUpdater.isSupported) {
                        HorizontalDivider()
                        DzInfoRow(
                            "⬇️",
                            L.updateCheck(AppUpdater.versionName),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                            onClick = {
                                scope.launch { checkForUpdates(controller) }
                            },
                        )
                    }
                }
            }

            // Admin only: tapping opens a dialog to set a custom API base URL.
            if (sessionRepo.isAdmin()) {
                // These states are remembered inside the admin branch, so they exist only while
                // that branch is composed and start fresh if it re-enters.
                var showUrlDialog by remember { mutableStateOf(false) }
                var urlDraft by remember { mutableStateOf(ApiConfig.baseUrl) }
                Card(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // Each open reloads the draft from the active base URL, discarding any
                        // edit left over from a cancelled dialog.
                        urlDraft = ApiConfig.baseUrl
                        showUrlDialog = true
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                ) {
                    val serverHost = ApiConfig.baseUrl
                        .removePrefix("https://")
                        .removePrefix("http://")
                        .substringBefore("/")
                    DzInfoRow("🌐", "API: $serverHost", modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
                }
                if (showUrlDialog) {
                    androidx.compose.material3.AlertDialog(
                        onDismissRequest = { showUrlDialog = false },
                        confirmButton = {
                            TextButton(onClick = {
                                if (urlDraft.isNotBlank()) {
                                    // Only blankness is checked: any non-blank text is applied in
                                    // memory first and then saveServerUrl is launched, and the
                                    // dialog closes whether or not anything was applied.
                                    ApiConfig.setCustomBaseUrl(urlDraft)
                                    scope.launch { saveServerUrl() }
                                }
                                showUrlDialog = false
                            }) { Text("OK") }
                        },
                        dismissButton = {
                            Row {
                                // Reset restores the default in ApiConfig, sets the draft to the
                                // fixed default string shown in the prompt, launches
                                // saveDefaultServerUrl and closes the dialog.
                                TextButton(onClick = {
                                    // Reset to the default server.
                                    com.velsara.app.core.network.ApiConfig.resetToDefault()
                                    urlDraft = "https://portal.example"
                                    scope.launch { saveDefaultServerUrl() }
                                    showUrlDialog = false
                                }) { Text("Reset") }
                                // Cancel only hides the dialog; the draft is overwritten on the
                                // next open, so the edit is not kept.
                                TextButton(onClick = { showUrlDialog = false }) { Text(L.cancel) }
                            }
                        },
                        title = { Text("API server") },
                        text = {
                            Column {
                                // The prompt language follows the same boolean flag as the
                                // headings above.
                                Text(
                                    if (L.isTurkmen) "API serwerini\u0148 salgysyny girizi\u0148 (bellenen: https://portal.example):"
                                    else "Введите адрес API сервера (по умолчанию: https://portal.example):",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                Spacer(Modifier.height(8.dp))
                                // The field edits only the local draft; ApiConfig is not touched
                                // until OK or Reset is pressed.
                                androidx.compose.material3.OutlinedTextField(
                                    value = urlDraft,
                                    onValueChange = { urlDraft = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                )
                            }
                        },
                    )
                }
            }

            // The column's 16dp spacing applies on both sides of this spacer, so the gap above the
            // logout button is 16 + 16 + 16 = 48dp.
            Spacer(Modifier.height(16.dp))

            // Logout button
            DzButton(
                title = L.logout,
                onClick = { showLogoutDialog = true },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                icon = Icons.Default.Logout,
                isDestructive = true,
            )
        }
    }

    // Each sheet clears only its own flag on dismiss; the role-based click handler sets just one
    // flag, so only one sheet opens from it.
    if (showStudentPasswordSheet) {
        com.velsara.app.feature.student.ui.StudentChangePasswordSheet(
            repository = studentRepo,
            onDismiss = { showStudentPasswordSheet = false },
        )
    }
    if (showParentPasswordSheet) {
        com.velsara.app.feature.parent.ui.ParentChangePasswordSheet(
            repository = parentRepo,
            onDismiss = { showParentPasswordSheet = false },
        )
    }
    // Unlike the student and parent sheets, the staff sheet works from the session repository
    // rather than a portal repository.
    if (showStaffPasswordSheet) {
        // Staff roles (teachers, management, admins).
        StaffChangePasswordSheet(
            sessionRepo = sessionRepo,
            onDismiss = { showStaffPasswordSheet = false },
        )
    }

    // Confirming hides the dialog first, then launches performLogout with the caller's onLogout;
    // dismissing only clears the flag and leaves the session untouched.
    if (showLogoutDialog) {
        DzConfirmDialog(
            title = L.logout,
            message = L.logoutConfirm,
            confirmText = L.logoutConfirmBtn,
            cancelText = L.cancel,
            isDestructive = true,
            onConfirm = {
                showLogoutDialog = false
                scope.launch {
                    performLogout(sessionRepo, onLogout)
                }
            },
            onDismiss = { showLogoutDialog = false },
        )
    }
}
