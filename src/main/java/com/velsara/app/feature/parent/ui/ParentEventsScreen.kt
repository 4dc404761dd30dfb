/*
 * Shows the parent's list of events and lets the parent register each linked child for an event or
 * cancel that registration. ParentEventsScreen owns all the state: it fetches the events and
 * children through the repository, renders one ParentEventCard per event, and runs the register
 * and cancel calls in coroutines. ParentEventCard draws the card from its arguments and reports
 * taps back through callbacks. After every register or cancel call, the screen bumps a reload
 * counter, which refetches the whole list so the cards show the server's current registrations.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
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
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.isRealImage
import com.velsara.app.core.ui.theme.dzBorderLight
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.parent.data.ParentChildRefDto
import com.velsara.app.feature.parent.data.ParentEventItemDto
import com.velsara.app.feature.parent.data.ParentEventsResponseDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

import kotlinx.coroutines.launch

/**
 * Parent events listing. One card per event; each linked child gets a row
 * with the Register / Cancel-registration action for that event.
 */
@Composable
fun ParentEventsScreen(
    repository: ParentPortalRepository,
) {
    // The scope belongs to this composition, so any register or cancel coroutine started from a
    // click is cancelled if the screen leaves composition. The language flag is read once here and
    // passed down to every card.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val isTurkmen = L.isTurkmen

    // The last successful response; it is kept across reloads, so a refresh that fails still
    // leaves the earlier list on screen.
    var data by remember { mutableStateOf<ParentEventsResponseDto?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // A reload counter with no meaning beyond change: each increment restarts the LaunchedEffect
    // below and so triggers a fresh fetch.
    var reloadKey by remember { mutableStateOf(0) }

    // Per-(eventId, studentId) in-flight flag so the matching register/
    // cancel button is locked while the server responds.
    var pendingRegister by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Two-step confirm for unregistering a child from an event.
    var pendingUnregister by remember {
        mutableStateOf<Pair<ParentEventItemDto, ParentChildRefDto>?>(null)
    }
    // When this is non-null, the fullscreen preview dialog further down is shown for that URL.
    var imagePreviewUrl by remember { mutableStateOf<String?>(null) }

    // Keyed on reloadKey, so a new increment cancels any fetch still running and starts another
    // one.
    LaunchedEffect(reloadKey) {
        // The spinner only appears when there is nothing to show yet, so a refresh keeps the
        // current list visible instead of blanking it.
        if (data == null) loading = true
        error = null
        repository.getEvents()
            .onSuccess { data = it }
            .onFailure { error = it.message ?: L.networkError }
        // Loading is cleared after either outcome, so the when-block below falls through to the
        // error, empty or list branch.
        loading = false
    }

    // A null response (not loaded yet, or a failed first load) turns into empty lists, so later
    // code never has to handle null.
    val events = data?.items ?: emptyList()
    val children = data?.children ?: emptyList()

    Scaffold(
        topBar = {
            DzTopBar(
                title = L.parentEvents,
                actions = {
                    IconButton(onClick = {
                        uriHandler.openUri(ApiConfig.resolveUrl("/Welcome"))
                    }) { Icon(Icons.Default.OpenInNew, contentDescription = null) }
                    IconButton(onClick = { reloadKey++ }) {
                        Icon(Icons.Default.Refresh, contentDescription = L.loading)
                    }
                },
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            // The branch order matters: loading wins first, and the error screen appears only when
            // no data was ever loaded. A failed refresh after a good load therefore keeps the list
            // visible and shows no error.
            when {
                loading -> DzLoadingBox(message = L.loading)
                // The branch condition already confirmed that error is non-null, so the non-null
                // assertion holds here.
                error != null && data == null -> DzErrorState(
                    message = error!!,
                    onRetry = { reloadKey++ },
                )
                // Reached after a successful load that returned no events, or after a failed load
                // that has already been shown as an error and then cleared by a reload.
                events.isEmpty() -> DzEmptyState(
                    title = L.noEvents,
                    icon = Icons.Default.Event,
                )
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Event ids are used as item keys, so they must be unique within the list;
                        // LazyColumn rejects duplicate keys.
                        items(events, key = { it.id }) { ev ->
                            ParentEventCard(
                                dto = ev,
                                children = children,
                                isTurkmen = isTurkmen,
                                pendingChildId = pendingRegister
                                    ?.takeIf { it.first == ev.id }
                                    ?.second,
                                onImageClick = { imagePreviewUrl = it },
                                onAskRegister = { child ->
                                    pendingRegister = ev.id to child.id
                                    scope.launch {
                                        // The result of this call is not inspected. The lock is
                                        // released and the list is refetched whether or not the
                                        // call succeeded, so the card ends up showing whatever the
                                        // server reports.
                                        repository.registerChildForEvent(
                                            ev.id,
                                            child.id,
                                        )
                                        pendingRegister = null
                                        reloadKey++
                                    }
                                },
                                onAskUnregister = { pendingUnregister = ev to it },
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog is shown only while a (event, child) pair is waiting for confirmation. Dismissing
    // it clears the pair without calling the server.
    pendingUnregister?.let { (ev, child) ->
        DzConfirmDialog(
            title = L.cancelRegistration,
            message = "${child.fullName}: ${L.cancelRegistrationConfirm}",
            confirmText = L.cancelRegistration,
            dismissText = L.cancel,
            onConfirm = {
                pendingUnregister = null
                pendingRegister = ev.id to child.id
                scope.launch {
                    // Before this call, the confirm handler closes the dialog and reuses
                    // pendingRegister as the lock, so the cancel button on that row shows a
                    // spinner just like a registration would.
                    repository.cancelChildEventRegistration(ev.id, child.id)
                    pendingRegister = null
                    reloadKey++
                }
            },
            onDismiss = { pendingUnregister = null },
        )
    }

    // Fullscreen poster preview; tapping anywhere or the close button dismisses it.
    imagePreviewUrl?.let { url ->
        Dialog(
            onDismissRequest = { imagePreviewUrl = null },
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
            ),
        ) {
            // The dark backdrop fills the whole window, because the platform's default dialog
            // width is switched off, and any tap on it closes the preview.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.92f))
                    .clickable { imagePreviewUrl = null },
            ) {
                // Fit scales the whole poster to fit inside the padded area without cropping,
                // unlike the Crop used for the card thumbnail.
                DzRemoteImage(
                    model = url,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentScale = ContentScale.Fit,
                )
                // Declared after the image so it is drawn on top of it in the top-right corner.
                IconButton(
                    onClick = { imagePreviewUrl = null },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(16.dp),
                ) { Icon(Icons.Default.Close, contentDescription = null, tint = Color.White) }
            }
        }
    }
}

/**
 * Draws one event card with no state of its own: the event's picture, a "past" badge, the title,
 * date, location and description, then a row for each of the parent's children. Each row shows the
 * child's registration status and the Register or Cancel button that fits that status.
 * pendingChildId is non-null only while an action for this event is in flight; it disables every
 * button on the card and puts a spinner on the matching child's button. Taps are passed back to
 * the screen through onImageClick, onAskRegister and onAskUnregister.
 */
@Composable
internal fun ParentEventCard(
    dto: ParentEventItemDto,
    children: List<ParentChildRefDto>,
    isTurkmen: Boolean,
    pendingChildId: Int?,
    onImageClick: (String) -> Unit,
    onAskRegister: (ParentChildRefDto) -> Unit,
    onAskUnregister: (ParentChildRefDto) -> Unit,
) {
    // Title, description and location are resolved once per composition using the language flag
    // passed in by the screen.
    val title = dto.localizedTitle(isTurkmen)
    val description = dto.localizedDescription(isTurkmen)
    val location = dto.localizedLocation(isTurkmen)

    DzCard {
        if (isRealImage(dto.imageUrl)) {
            // The thumbnail is cropped to a fixed 170dp height, and tapping it hands the raw URL
            // to the screen's fullscreen preview.
            DzRemoteImage(
                model = dto.imageUrl,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onImageClick(dto.imageUrl!!) },
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.height(10.dp))
        }
        // isPast also hides the Register button further down, so a past event can only show
        // existing registrations.
        if (dto.isPast) {
            // Badge marking an event that has already ended.
            DzFlowRow {
                DzBadge(text = L.past, color = BadgeColor.SECONDARY)
            }
            Spacer(Modifier.height(6.dp))
        }
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = dzNavy,
        )
        // The date and location block, with its spacing, is added only when at least one of the
        // two has text; each row is then checked on its own.
        if (!dto.eventDate.isNullOrBlank() || !location.isNullOrBlank()) {
            Spacer(Modifier.height(6.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (!dto.eventDate.isNullOrBlank()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Icon(
                            Icons.Default.CalendarToday,
                            contentDescription = null,
                            tint = dzTeal,
                            modifier = Modifier.size(14.dp),
                        )
                        Text(
                            dto.eventDate,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = dzNavy,
                        )
                    }
                }
                if (!location.isNullOrBlank()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Icon(
                            Icons.Default.LocationOn,
                            contentDescription = null,
                            tint = dzTeal,
                            modifier = Modifier.size(14.dp),
                        )
                        Text(
                            location,
                            fontSize = 12.sp,
                            color = dzMuted,
                        )
                    }
                }
            }
        }
        // Null and blank descriptions are both skipped, so the card leaves no empty gap.
        if (!description.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(
                description,
                fontSize = 13.sp,
                color = dzNavy,
            )
        }

        // The divider is drawn even when no children are linked, so the info alert below still
        // sits apart from the event details.
        Spacer(Modifier.height(10.dp))
        HorizontalDivider(color = dzBorderLight)
        Spacer(Modifier.height(8.dp))

        // The early return leaves the card's content lambda, so no header or child rows are drawn
        // when the parent has no linked children.
        if (children.isEmpty()) {
            DzAlert(L.noChildrenLinked, type = AlertType.INFO)
            return@DzCard
        }

        // Header over the per-child rows.
        Text(
            L.registeredChildrenLabel,
            fontSize = 11.sp,
            color = dzMuted,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // There is one row per linked child, not per registration, so registrations for
            // students outside this list never appear.
            children.forEach { child ->
                val registered = dto.registeredChildren.firstOrNull {
                    it.studentId == child.id
                }
                // True for at most one child on the card, since pendingChildId holds a single id.
                val isPending = pendingChildId == child.id
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = Color(0xFFF8FAFC),
                    border = BorderStroke(1.dp, dzBorderLight),
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Name and status badge share a row; the badge is right-aligned.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // Weight 1 lets the name column take the remaining width, so the
                            // status badge keeps its natural size at the end of the row.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    child.fullName,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = dzNavy,
                                )
                                // The child's studentId string is shown under the name; it is not
                                // the id used to match registrations above.
                                Text(
                                    child.studentId,
                                    fontSize = 11.sp,
                                    color = dzMuted,
                                )
                            }
                            if (registered != null) {
                                // Matching here is exact and case-sensitive: only "Confirmed" and
                                // "Contacted" get their own colours. Any other value, including
                                // "New" or null, falls to WARNING.
                                val color = when (registered.status) {
                                    "Confirmed" -> BadgeColor.SUCCESS
                                    "Contacted" -> BadgeColor.INFO
                                    else -> BadgeColor.WARNING
                                }
                                // For example, status "Contacted" gives the label "<registered>
                                // (Contacted)", while a null status gives the bare registered
                                // label.
                                val label = registered.status?.let {
                                    "${L.registered} ($it)"
                                } ?: L.registered
                                DzBadge(text = label, color = color)
                            }
                        }
                        // The booking date is printed exactly as received from the server, and
                        // only when the child is registered and the date is not blank.
                        if (registered != null && !registered.registeredAt.isNullOrBlank()) {
                            Text(
                                "${L.bookingDate}: ${registered.registeredAt}",
                                fontSize = 11.sp,
                                color = dzMuted,
                            )
                        }
                        // Three cases are possible: unregistered and upcoming shows Register;
                        // registered with status "New" in any letter case shows Cancel; anything
                        // else shows no button. A null status does not equal "New", so it gets no
                        // button. Both buttons are enabled only while nothing is pending on this
                        // card.
                        if (registered == null) {
                            if (!dto.isPast) {
                                DzButton(
                                    text = L.register,
                                    onClick = { onAskRegister(child) },
                                    modifier = Modifier.fillMaxWidth(),
                                    enabled = pendingChildId == null,
                                    loading = isPending,
                                )
                            }
                            // Past events without a registration offer no action.
                        } else if (registered.status.equals("New", ignoreCase = true)) {
                            // Withdrawal is only offered while the registration is still New.
                            DzButton(
                                text = L.cancelRegistration,
                                onClick = { onAskUnregister(child) },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = pendingChildId == null,
                                loading = isPending,
                                isDanger = true,
                            )
                        }
                    }
                }
            }
        }
    }
}
