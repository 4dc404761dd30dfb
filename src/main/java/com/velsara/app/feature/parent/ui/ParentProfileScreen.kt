/*
 * Renders the parent's profile tab as a list of cards inside ParentScreenFrame. Display values
 * come first from the store's overview and fall back to the signed-in session. A one-shot effect
 * asks the store to load that overview. Local state opens the change-password sheet, which is
 * composed after the frame rather than as a list item.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.velsara.app.core.i18n.L
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.portal.PortalAccountCard
import com.velsara.app.core.ui.portal.PortalLanguageCard
import com.velsara.app.core.ui.portal.PortalLinksCard
import com.velsara.app.core.ui.portal.PortalLogoutButton
import com.velsara.app.core.ui.portal.PortalNotificationsCard
import com.velsara.app.core.ui.portal.PpScreenTitle
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.update.AppUpdateController

@Composable
fun ParentProfileScreen(
    store: ParentPortalStore,
    sessionRepo: SessionRepository,
    updateController: AppUpdateController,
) {
    // Keyed on Unit, so the call runs once when the screen enters composition and is not repeated
    // on recomposition.
    LaunchedEffect(Unit) { store.ensureOverview() }
    val session by sessionRepo.user.collectAsState()
    var showPasswordSheet by remember { mutableStateOf(false) }
    val parent = store.overview?.parent
    // The first value that known returns non-null for wins; with neither an overview nor a session
    // name, the parent account-type label is shown.
    val name = known(parent?.fullName) ?: known(session?.name) ?: L.accountTypeParent
    val phone = known(parent?.phone) ?: known(session?.phone)
    // Without a login id from the overview, derive one from the session's parent id.
    val loginId = known(parent?.loginId) ?: sessionRepo.parentId?.let { "pr_$it" }

    ParentScreenFrame(store) {
        item("title") { PpScreenTitle(L.navProfile) }
        item("account") {
            // listOfNotNull drops a missing phone or login id, so no empty lines appear; the
            // avatar prefers the store's URL, then the overview's, then the session's.
            PortalAccountCard(
                name = name,
                lines = listOfNotNull(phone) + listOfNotNull(L.accountTypeParent, loginId),
                pills = emptyList(),
                avatar = store.avatarUrl ?: parent?.avatarUrl ?: session?.avatarUrl,
                uploading = store.avatarUploading,
                onPickPhoto = store::uploadAvatar,
            )
        }
        item("language") { PortalLanguageCard() }
        item("notifications") { PortalNotificationsCard() }
        item("links") {
            PortalLinksCard(
                onChangePassword = { showPasswordSheet = true },
                updateController = updateController,
            )
        }
        item("logout") { PortalLogoutButton(sessionRepo) }
    }
    // The sheet stays shown until its onDismiss callback resets the flag.
    if (showPasswordSheet) {
        ParentChangePasswordSheet(
            repository = store.repository,
            onDismiss = { showPasswordSheet = false },
        )
    }
}
