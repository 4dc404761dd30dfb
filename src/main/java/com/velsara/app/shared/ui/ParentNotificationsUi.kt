/*
 * Connects parent notification handling to Compose screens and shows its status.
 * ParentNotificationsEffect switches the notification service on or off on every resume, depending
 * on isParent. For parents on a supported platform, it also shows a one-time dialog that leads to
 * the notification permission request and then to the battery exemption request.
 * ParentNotificationsCard reads both permission states from DzNotifier and refreshes them on every
 * resume. It shows one row per state, and each row sends the user to the matching system request
 * or settings.
 */
package com.velsara.app.shared.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.i18n.L
import com.velsara.app.core.notify.DzNotifier
import com.velsara.app.core.notify.ParentNotifications
import com.velsara.app.core.notify.rememberNotificationRequest
import com.velsara.app.core.ui.components.DzInfoRow

import kotlinx.coroutines.launch

/**
 * Key for the prompt flag in DzPrefs. Only the exact value "1" suppresses the dialog, so an absent
 * or different value keeps offering it.
 */
private const val ASKED = "notify_asked"

/**
 * Activeert de parent-notificaties zolang het scherm RESUMED is (anders gedeactiveerd) en
 * vraagt eenmalig om notificatietoestemming, gevolgd door de achtergrondvrijstelling.
 * `isSupported()` slaat niet-ondersteunde platforms over.
 */
@Composable
fun ParentNotificationsEffect(
    isParent: Boolean,
    notifications: ParentNotifications,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    var showPrompt by remember { mutableStateOf(false) }

    // Keyed on isParent, so a role change cancels the running loop and starts a new one with the
    // other branch. The block runs again each time the screen returns to RESUMED, so sync repeats
    // on every return.
    LaunchedEffect(lifecycleOwner, isParent) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            if (isParent) {
                notifications.activate()
                notifications.sync()
            } else {
                notifications.deactivate()
            }
        }
    }

    // This check comes after the lifecycle effect so that non-parents still get deactivate.
    // Everything below is skipped for them and on unsupported platforms.
    if (!isParent || !DzNotifier.isSupported()) return

    LaunchedEffect(Unit) {
        val asked = DzPrefs.get(ASKED)
        // The prompt appears only if it was never answered and at least one permission is missing.
        // For example, with the flag absent, notifications allowed and battery restricted, it
        // shows. With the flag "1", it never shows, even if both permissions are missing.
        if (asked != "1" && (!DzNotifier.isAllowed() || !DzNotifier.isBatteryUnrestricted())) {
            showPrompt = true
        }
    }

    // Confirm, deny and dismiss all go through here, so any answer stores the flag. The dialog
    // hides at once, while the flag is written from a coroutine in the remembered scope.
    fun closePrompt() {
        showPrompt = false
        scope.launch { DzPrefs.set(ASKED, "1") }
    }

    // The battery exemption is requested only after notifications are granted and only while still
    // restricted. A denial ends the chain.
    val requestPermission = rememberNotificationRequest { granted ->
        if (granted && !DzNotifier.isBatteryUnrestricted()) {
            DzNotifier.requestBatteryUnrestricted()
        }
    }

    if (showPrompt) {
        AlertDialog(
            onDismissRequest = { closePrompt() },
            title = { Text(L.notifyPromptTitle) },
            text = { Text(L.notifyPromptBody) },
            confirmButton = {
                TextButton(onClick = {
                    closePrompt()
                    requestPermission()
                }) { Text(L.notifyPromptAllow) }
            },
            dismissButton = {
                TextButton(onClick = { closePrompt() }) {
                    Text(L.notifyPromptDontAllow)
                }
            },
        )
    }
}

/**
 * Card: notificatiestatus + achtergrondvrijstelling, met knoppen naar de systeeminstellingen.
 * Geeft niets weer als `isSupported()` false is.
 */
@Composable
fun ParentNotificationsCard() {
    if (!DzNotifier.isSupported()) return

    val lifecycleOwner = LocalLifecycleOwner.current
    // Seeded from the system at first composition. Without the refresh loop below, remember would
    // keep these values stale.
    var allowed by remember { mutableStateOf(DzNotifier.isAllowed()) }
    var unrestricted by remember { mutableStateOf(DzNotifier.isBatteryUnrestricted()) }

    // Vers uit het systeem bij elke RESUMED.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            allowed = DzNotifier.isAllowed()
            unrestricted = DzNotifier.isBatteryUnrestricted()
        }
    }

    // Sets allowed straight from the request result, so the row updates before the next resume
    // refresh.
    val requestPermission = rememberNotificationRequest { granted -> allowed = granted }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = L.notifyTitle,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp),
            )
            Text(
                text = if (allowed) L.notifyStateOn else L.notifyStateOff,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            )

            // The prefix and label both come from the same flag, so they always change together.
            val prefix = if (allowed) "\u2705" else "\u26a0\ufe0f"
            val label = if (allowed) L.notifyAllowed else L.notifyNotAllowed
            DzInfoRow(
                prefix,
                label,
                Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // Once notifications are allowed, a tap opens the system settings instead of
                // asking again.
                if (allowed) DzNotifier.openSettings() else requestPermission()
            }

            HorizontalDivider()

            val bgPrefix = if (unrestricted) "\u2705" else "\u26a0\ufe0f"
            val bgLabel = if (unrestricted) L.notifyBackgroundOn else L.notifyBackgroundOff
            DzInfoRow(
                bgPrefix,
                bgLabel,
                Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // Tapping this row does nothing when the app is already unrestricted.
                if (!unrestricted) DzNotifier.requestBatteryUnrestricted()
            }
        }
    }
}
