/*
 * Shows a student's events loaded from the repository, with register and cancel actions on each
 * event and a full-screen image viewer. StudentEventsScreen keeps all screen state in remembered
 * Compose state. Bumping the reload counter reruns the effect that fetches events, and the refresh
 * button, the retry action and both register and cancel end by bumping it. While one of those
 * calls runs, registering holds that event's id so only its card shows a busy button.
 * StudentEventCard draws one event from its DTO, holds no state and reports taps through its
 * callbacks.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.isRealImage
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.student.data.StudentEventItemDto
import com.velsara.app.feature.student.data.StudentPortalRepository

import kotlinx.coroutines.launch

@Composable
fun StudentEventsScreen(repository: StudentPortalRepository) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val isTurkmen = L.isTurkmen
    // On a failed reload this list is not cleared, so the last good list stays on screen.
    var events by remember { mutableStateOf<List<StudentEventItemDto>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Used only as the LaunchedEffect key, so its value means nothing: each increment, say 0 to 1,
    // restarts the fetch.
    var reload by remember { mutableStateOf(0) }
    // Id of the event whose register or cancel call is running, or null; it holds one id, so
    // starting an action on a second card moves the busy state to that card.
    var registering by remember { mutableStateOf<Int?>(null) }
    // When non-null, the confirmation dialog further down is shown for this event.
    var cancelTarget by remember { mutableStateOf<StudentEventItemDto?>(null) }
    // URL of the image shown full screen; null hides the viewer.
    var imageViewer by remember { mutableStateOf<String?>(null) }

    // Runs on first composition and again whenever reload changes.
    LaunchedEffect(reload) {
        // The loading box replaces the content only when there is nothing to show yet; on a
        // refresh the current list stays visible while the fetch runs.
        if (events.isEmpty()) isLoading = true
        errorMessage = null
        // On success the list is replaced with the response items; on failure the exception
        // message is kept, falling back to L.networkError when the message is null.
        repository.getEvents()
            .onSuccess { events = it.items }
            .onFailure { errorMessage = it.message ?: L.networkError }
        // Cleared after either outcome, so a failure never leaves the loading box up.
        isLoading = false
    }

    Scaffold(
        topBar = {
            DzTopBar(
                title = L.studentEvents,
                actions = {
                    IconButton(onClick = { uriHandler.openUri(ApiConfig.resolveUrl("/Welcome")) }) {
                        Icon(Icons.Default.Home, contentDescription = null)
                    }
                    IconButton(onClick = { reload++ }) {
                        Icon(Icons.Default.Refresh, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters: a failed refresh while events are still loaded falls through
            // to the list, so errorMessage is shown only when there is no list.
            when {
                isLoading -> DzLoadingBox(message = L.loading)
                // Retry bumps reload, the same as the toolbar refresh button.
                errorMessage != null && events.isEmpty() -> DzErrorState(errorMessage!!) { reload++ }
                events.isEmpty() -> DzEmptyState(L.noEvents, icon = Icons.Default.Event)
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keying items by event id keeps each card tied to its event when a reload
                    // changes the order.
                    items(events, key = { it.id }) { event ->
                        StudentEventCard(
                            dto = event,
                            isTurkmen = isTurkmen,
                            isBusy = registering == event.id,
                            onImageClick = { imageViewer = it },
                            onRegister = {
                                registering = event.id
                                scope.launch {
                                    // The reload below runs either way, and the refreshed list
                                    // shows the outcome; a failure is also shown as a message.
                                    val result = repository.registerForEvent(event.id)
                                    // Cleared before the reload, so the busy button stops even
                                    // when the call failed.
                                    registering = null
                                    reload++
                                    result.onFailure { DzMessenger.error(it) }
                                }
                            },
                            onCancel = { cancelTarget = event }
                        )
                    }
                }
            }
        }
    }

    // Confirming closes the dialog first, then marks the card busy while the cancel request runs.
    cancelTarget?.let { target ->
        DzConfirmDialog(
            title = L.cancelRegistration,
            message = L.cancelRegistrationConfirm,
            confirmLabel = L.cancelRegistration,
            dismissLabel = L.cancel,
            onConfirm = {
                cancelTarget = null
                registering = target.id
                scope.launch {
                    // Same order as the register path: clear the busy id, reload, then report any
                    // failure.
                    val result = repository.cancelEventRegistration(target.id)
                    registering = null
                    reload++
                    result.onFailure { DzMessenger.error(it) }
                }
            },
            onDismiss = { cancelTarget = null }
        )
    }

    // Turning off the platform default width lets the dialog cover the whole screen width.
    imageViewer?.let { imageUrl ->
        Dialog(
            onDismissRequest = { imageViewer = null },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // A tap anywhere on the dark backdrop closes the viewer.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.92f))
                    .clickable { imageViewer = null }
            ) {
                // Fit scaling shows the whole image within the padded area, unlike the Crop used
                // on the card.
                DzRemoteImage(
                    url = imageUrl,
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    contentScale = ContentScale.Fit
                )
                // Drawn after the image in the Box, so the close button sits on top of it in the
                // top-end corner.
                IconButton(
                    onClick = { imageViewer = null },
                    modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)
                ) {
                    Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
                }
            }
        }
    }
}

/**
 * Reports taps only through its callbacks; title, description and location are picked by
 * isTurkmen, and isBusy turns the action button into its loading state.
 */
@Composable
internal fun StudentEventCard(
    dto: StudentEventItemDto,
    isTurkmen: Boolean,
    isBusy: Boolean,
    onImageClick: (String) -> Unit,
    onRegister: () -> Unit,
    onCancel: () -> Unit
) {
    val title = dto.localizedTitle(isTurkmen)
    val description = dto.localizedDescription(isTurkmen)
    val location = dto.localizedLocation(isTurkmen)
    DzCard {
        // The image and the spacer below it are added only when isRealImage accepts the URL; a tap
        // passes that same URL to onImageClick.
        if (isRealImage(dto.imageUrl)) {
            DzRemoteImage(
                url = dto.imageUrl,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onImageClick(dto.imageUrl!!) },
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(10.dp))
        }
        DzFlowRow {
            // The two badges are checked separately, so a past event the student registered for
            // shows both.
            if (dto.isPast) DzBadge(L.pastEvent, BadgeColor.NEUTRAL)
            if (dto.isRegistered) {
                val status = dto.registrationStatus
                // Confirmed maps to success and Contacted to info; any other status, including New
                // or null, falls to warning.
                val color = when (status) {
                    "Confirmed" -> BadgeColor.SUCCESS
                    "Contacted" -> BadgeColor.INFO
                    else -> BadgeColor.WARNING
                }
                // A status of New gives the registered label followed by "(New)"; a null status
                // gives the bare registered label.
                val statusText = dto.registrationStatus?.let { "${L.registered} ($it)" } ?: L.registered
                DzBadge(statusText, color)
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(title, color = dzNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        // The date and location block and its spacer are added only when at least one of the two
        // has non-blank text; each row is then checked on its own.
        if (!dto.eventDate.isNullOrBlank() || !location.isNullOrBlank()) {
            Spacer(Modifier.height(6.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (!dto.eventDate.isNullOrBlank()) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(Icons.Default.CalendarToday, contentDescription = null, modifier = Modifier.size(14.dp), tint = dzTeal)
                        Text(dto.eventDate, color = dzNavy, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                if (!location.isNullOrBlank()) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(14.dp), tint = dzTeal)
                        Text(location, color = dzMuted, fontSize = 12.sp)
                    }
                }
            }
        }
        if (!description.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(description, color = dzNavy, fontSize = 13.sp)
        }
        if (!dto.registeredAt.isNullOrBlank()) {
            Spacer(Modifier.height(6.dp))
            // registeredAt is shown exactly as the DTO holds it, after the booking-date label.
            Text("${L.bookingDate}: ${dto.registeredAt}", color = dzMuted, fontSize = 11.sp)
        }
        Spacer(Modifier.height(10.dp))
        // Shows at most one button: register for an unregistered event that is not past, or cancel
        // under the condition below; every other case gets no button.
        when {
            !dto.isRegistered && !dto.isPast -> DzButton(
                text = L.register,
                onClick = onRegister,
                modifier = Modifier.fillMaxWidth(),
                isLoading = isBusy
            )

            // The cancel button needs a registration whose status equals New ignoring case, so
            // "new" also matches; isPast is not checked on this branch.
            dto.isRegistered && dto.registrationStatus.equals("New", ignoreCase = true) -> DzButton(
                text = L.cancelRegistration,
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth(),
                isLoading = isBusy,
                destructive = true
            )
        }
    }
}
