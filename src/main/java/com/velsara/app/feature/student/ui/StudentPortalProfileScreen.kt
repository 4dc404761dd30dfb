/*
 * Renders the student profile tab. It asks the store to load the profile, then merges that profile
 * with the session user to pick a display name, and lays out title, account, language, links and
 * logout items inside a pull-to-refresh portal frame wired to the store's refresh. A local flag,
 * set by the links card, shows the change-password sheet on top of the frame.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import com.velsara.app.core.i18n.L
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.portal.PortalAccountCard
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.PortalLanguageCard
import com.velsara.app.core.ui.portal.PortalLinksCard
import com.velsara.app.core.ui.portal.PortalLogoutButton
import com.velsara.app.core.ui.portal.PpScreenTitle
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.ui.portal.portalColor
import com.velsara.app.core.update.AppUpdateController
import kotlinx.coroutines.launch

@Composable
fun StudentPortalProfileScreen(
    store: StudentPortalStore,
    sessionRepo: SessionRepository,
    updateController: AppUpdateController,
) {
    // Keyed on Unit, so ensure() runs once when the screen enters composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { store.profile.ensure() }
    val user by sessionRepo.user.collectAsState()
    var showChangePassword by remember { mutableStateOf(false) }
    // A cancelled photo request bumps reloadKey, which reloads the profile.
    val scope = rememberCoroutineScope()
    val reloadKey = remember { mutableStateOf(0) }
    val cancelingAvatar = remember { mutableStateOf(false) }
    LaunchedEffect(reloadKey.value) { if (reloadKey.value > 0) store.profile.reload() }

    val profile = store.profile.value
    // Takes the first non-null of the profile's full name, the session user's name, or the generic
    // student role label, each candidate passing through known().
    val name = profile?.fullName.known() ?: user?.name.known() ?: L.roleStudent
    val avatarRequest = profile?.avatarRequest
    PortalFrame(store.refreshing, store::refreshAll) {
        item(key = "title") { PpScreenTitle(L.navProfile) }
        item(key = "account") {
            // The caption follows the avatar request status: "Pending" shows the awaiting-approval
            // text, "Rejected" includes the rejection reason, and any other status or no request
            // shows no caption.
            PortalAccountCard(
                name = name,
                lines = listOfNotNull(profile?.birthDate.known()?.let(L::bornOn)),
                pills = listOfNotNull(L.roleStudent, profile?.studentId.known()),
                avatar = profile?.avatarUrl,
                avatarColor = portalColor(0),
                uploading = store.avatarUploading,
                warning = when (avatarRequest?.status) {
                    "Pending" -> L.photoWaitsApproval
                    "Rejected" -> L.photoRejected(avatarRequest.rejectionReason)
                    else -> null
                },
                onPickPhoto = store::uploadAvatar,
            )
            // A pending photo can be withdrawn before staff review it.
            if (avatarRequest?.status == "Pending") {
                TextButton(
                    onClick = { cancelingAvatar.value = true; scope.launch { store.repository.cancelAvatar(reloadKey, cancelingAvatar) } },
                    enabled = !cancelingAvatar.value,
                    content = StudentProfileScreenComposables.photoCancelRequestContent,
                )
            }
        }
        item(key = "language") { PortalLanguageCard() }
        item(key = "links") { PortalLinksCard({ showChangePassword = true }, updateController) }
        item(key = "logout") { PortalLogoutButton(sessionRepo) }
    }

    // The sheet stays in composition only while the flag is true; dismissing it clears the flag
    // and removes it.
    if (showChangePassword) {
        StudentChangePasswordSheet(
            repository = store.repository,
            onDismiss = { showChangePassword = false },
        )
    }
}
