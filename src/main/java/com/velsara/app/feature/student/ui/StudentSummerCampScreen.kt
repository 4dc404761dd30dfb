/*
 * Shows a student's summer camp page: it loads the camp from the repository, shows a loading,
 * error, empty or content state, and lets the student book a spot or cancel a booking. All loading
 * goes through one LaunchedEffect keyed on reloadKey, and the refresh button, retry, booking and
 * cancelling each trigger it by incrementing that key instead of editing the camp locally. isBusy
 * is shared by the book and cancel buttons to show progress while a request runs.
 * showCancelConfirm puts a confirmation dialog in front of cancellation.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzGreen
import com.velsara.app.core.ui.theme.DzGreenBg
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTealDark
import com.velsara.app.feature.student.data.StudentPortalRepository
import com.velsara.app.feature.student.data.StudentSummerCampDto
import kotlinx.coroutines.launch

@Composable
fun StudentSummerCampScreen(repository: StudentPortalRepository) {
    // Coroutines launched here for booking and cancelling belong to this composition and are
    // cancelled if the screen leaves it.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Read on each recomposition and passed to every localized accessor of the DTO, so a language
    // switch that recomposes the screen changes all camp texts together.
    val turkmen = L.isTurkmen

    // Keeps the last successfully loaded camp across reloads, because a failed reload never sets
    // it back to null; the content stays visible while the error goes to a message.
    var camp by remember { mutableStateOf<StudentSummerCampDto?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Counter used only as an effect key. Starting at 0 makes the effect run once on first
    // composition, and each increment cancels any load still running and starts a fresh one.
    var reloadKey by remember { mutableStateOf(0) }
    // Shared by the book button and the cancel button, so both show the same in-progress state.
    var isBusy by remember { mutableStateOf(false) }
    var showCancelConfirm by remember { mutableStateOf(false) }

    LaunchedEffect(reloadKey) {
        // The spinner appears only when nothing has loaded yet. A refresh with data on screen
        // keeps the list visible instead of flashing the loading box.
        if (camp == null) isLoading = true
        // Cleared first so an error from an earlier attempt cannot pick the branch shown for this
        // attempt.
        errorMessage = null
        // A failure whose exception has no message falls back to the generic network error text.
        repository.getSummerCamp()
            .onSuccess { camp = it }
            .onFailure { errorMessage = it.message ?: L.networkError }
        isLoading = false
        // Routes the error by whether data exists. If a refresh fails after a good load, camp is
        // non-null, so a transient message appears and the content stays. If the first load fails,
        // camp is null, so no message is sent and the error state below shows instead.
        errorMessage?.let { if (camp != null) DzMessenger.show(it) }
    }

    // The subtitle shows the year only when it is positive; a year of 0 or below leaves the top
    // bar with just the title.
    Scaffold(
        topBar = {
            DzTopBar(
                title = L.studentSummerCamp,
                subtitle = camp?.year?.takeIf { it > 0 }?.toString(),
                actions = {
                    IconButton(onClick = { uriHandler.openUri(ApiConfig.resolveUrl("/Welcome")) }) {
                        // The button beside this icon opens the "/Welcome" path, passed through
                        // ApiConfig.resolveUrl, with the platform URI handler.
                        Icon(Icons.Default.OpenInNew, contentDescription = null)
                    }
                    IconButton(onClick = { reloadKey++ }) {
                        // Refresh only bumps the key; the effect does the loading and keeps the
                        // current content on screen meanwhile.
                        Icon(Icons.Default.Refresh, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        val loadedCamp = camp
        // camp is a delegated property and cannot be smart-cast, so the local copy taken just
        // above lets the branches below use it as non-null after their null checks.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order matters. Loading wins first. The error state shows only when nothing
            // has loaded, so a failed refresh with existing data falls through to the content.
            when {
                isLoading -> DzLoadingBox(message = L.loading)

                // The non-null assertion holds because this branch's condition already checked
                // errorMessage.
                errorMessage != null && loadedCamp == null -> DzErrorState(
                    message = errorMessage!!,
                    onRetry = { reloadKey++ }
                )

                // Reached when loading ended without an error but left no camp.
                loadedCamp == null -> DzEmptyState(
                    message = L.empty,
                    icon = Icons.Default.WbSunny
                )

                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Fixed keys keep each item's identity stable when the booking item changes
                    // between its booked card and its book button.
                    item(key = "hero") {
                        DzCard {
                            // The hero banner clips a teal-to-orange gradient to rounded corners
                            // before padding, so the text sits inside the gradient.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(Brush.linearGradient(listOf(DzTealDark, DzOrange)))
                                    .padding(18.dp)
                            ) {
                                Column {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Surface(
                                            shape = CircleShape,
                                            color = Color.White.copy(alpha = 0.22f)
                                        ) {
                                            Row(
                                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                Icon(
                                                    imageVector = Icons.Default.WbSunny,
                                                    contentDescription = null,
                                                    tint = Color.White,
                                                    modifier = Modifier.size(14.dp)
                                                )
                                                Spacer(Modifier.width(5.dp))
                                                // A blank badge text from the DTO falls back to the
                                                // screen title.
                                                Text(
                                                    text = loadedCamp.localizedBadge(turkmen)
                                                        .ifBlank { L.studentSummerCamp },
                                                    color = Color.White,
                                                    fontSize = 11.sp,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            }
                                        }
                                        // Uses the same positive-year rule as the top bar
                                        // subtitle, so the year pill and the subtitle appear or
                                        // hide together.
                                        val year = loadedCamp.year.takeIf { it > 0 }
                                        if (year != null) {
                                            Spacer(Modifier.width(8.dp))
                                            Surface(
                                                shape = CircleShape,
                                                color = Color.White.copy(alpha = 0.22f)
                                            ) {
                                                Text(
                                                    text = year.toString(),
                                                    color = Color.White,
                                                    fontSize = 11.sp,
                                                    fontWeight = FontWeight.Bold,
                                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                                                )
                                            }
                                        }
                                    }
                                    Spacer(Modifier.height(12.dp))
                                    // A blank localized title falls back to the screen title, the
                                    // same as the badge.
                                    Text(
                                        text = loadedCamp.localizedTitle(turkmen)
                                            .ifBlank { L.studentSummerCamp },
                                        color = Color.White,
                                        fontWeight = FontWeight.ExtraBold,
                                        style = MaterialTheme.typography.titleLarge
                                    )
                                }
                            }
                            Spacer(Modifier.height(14.dp))
                            // The description has no fallback, so a blank text leaves an empty
                            // line under the banner.
                            Text(
                                text = loadedCamp.localizedText(turkmen),
                                color = DzNavy,
                                style = MaterialTheme.typography.bodyMedium,
                                lineHeight = 22.sp
                            )
                        }
                    }

                    // This item switches between the booked summary and the book button, depending
                    // on registration state.
                    item(key = "booking-action") {
                        val registration = loadedCamp.registration
                        // Both checks must pass. A camp marked registered but with a null
                        // registration falls to the else branch and shows the book button.
                        if (loadedCamp.isRegistered && registration != null) {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                color = DzGreenBg,
                                border = BorderStroke(1.dp, DzGreen.copy(alpha = 0.40f))
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween
                                    ) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Icon(
                                                imageVector = Icons.Default.CheckCircle,
                                                contentDescription = null,
                                                tint = DzTealDark,
                                                modifier = Modifier.size(20.dp)
                                            )
                                            Spacer(Modifier.width(8.dp))
                                            Text(
                                                text = L.booked,
                                                color = DzTealDark,
                                                fontWeight = FontWeight.Bold,
                                                fontSize = 15.sp
                                            )
                                        }
                                        // A null status shows as "New". Matching here is exact and
                                        // case-sensitive: "Confirmed" is success, "Contacted" is
                                        // info, and anything else, including null and "New", is
                                        // warning.
                                        DzBadge(
                                            label = registration.status ?: "New",
                                            color = when (registration.status) {
                                                "Confirmed" -> BadgeColor.SUCCESS
                                                "Contacted" -> BadgeColor.INFO
                                                else -> BadgeColor.WARNING
                                            }
                                        )
                                    }
                                    // The event title line appears only when the registration
                                    // carries a non-blank title.
                                    if (!registration.eventTitle.isNullOrBlank()) {
                                        Text(
                                            text = registration.eventTitle,
                                            color = DzNavy,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                    // The booking date is passed as the raw createdAt value, with
                                    // no formatting here.
                                    DzInfoRow(L.bookingDate, registration.createdAt)
                                    // Cancelling is offered only for "New" in any letter case. A
                                    // null status makes this comparison false, so a registration
                                    // with a null status shows a "New" badge but no cancel button.
                                    if (registration.status.equals("New", ignoreCase = true)) {
                                        Spacer(Modifier.height(4.dp))
                                        // The button opens the confirmation dialog instead of
                                        // cancelling directly; the request runs only from the
                                        // dialog's confirm action.
                                        DzButton(
                                            text = L.cancelBooking,
                                            onClick = { showCancelConfirm = true },
                                            modifier = Modifier.fillMaxWidth(),
                                            isLoading = isBusy,
                                            isOutlined = true
                                        )
                                    }
                                }
                            }
                        } else {
                            // The label comes from the DTO's localized button text, with
                            // L.bookSpot passed to that accessor.
                            DzButton(
                                text = loadedCamp.localizedButton(turkmen, L.bookSpot),
                                onClick = {
                                    isBusy = true
                                    scope.launch {
                                        // A failed booking is reported as a message. Busy is
                                        // cleared and the screen reloads, so what is shown comes
                                        // from the server's state rather than local assumptions.
                                        val result = repository.registerForSummerCamp()
                                        isBusy = false
                                        // The reload runs on success and on failure alike, so the
                                        // booked card appears only if the server now reports the
                                        // registration.
                                        reloadKey++
                                        result.onFailure { DzMessenger.error(it) }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth().height(50.dp),
                                isLoading = isBusy
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog is placed outside the Scaffold and drawn over the screen whenever the flag is
    // set.
    if (showCancelConfirm) {
        // Confirming hides the dialog before the request starts, so it cannot be confirmed twice
        // while the cancel call is running.
        DzConfirmDialog(
            title = L.cancelBooking,
            message = L.cancelRegistrationConfirm,
            confirmText = L.cancelBooking,
            dismissText = L.cancel,
            onConfirm = {
                showCancelConfirm = false
                isBusy = true
                scope.launch {
                    // As with booking, a failure is reported as a message and the shown state
                    // comes from the reload that follows.
                    val result = repository.cancelSummerCampRegistration()
                    // isBusy is cleared before the reload key changes, so the reloaded screen
                    // never shows a leftover spinner.
                    isBusy = false
                    reloadKey++
                    result.onFailure { DzMessenger.error(it) }
                }
            },
            onDismiss = { showCancelConfirm = false }
        )
    }
}
