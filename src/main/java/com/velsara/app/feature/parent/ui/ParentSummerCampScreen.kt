/*
 * Shows a parent the summer camp notice and lets them book or cancel a camp place for each child.
 * ParentSummerCampScreen loads the camp from the repository in a LaunchedEffect keyed on
 * reloadKey, and the refresh button, retry, a successful booking and a successful cancellation all
 * bump that key to load again. confirmStudentId marks the child whose request is running and
 * disables every child's button while it is set, and confirmChild holds the child whose cancel
 * dialog is open. ParentSummerCampChildCard draws one child, booked or not, from flags and labels
 * the screen works out.
 */
package com.velsara.app.feature.parent.ui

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChildCare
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiConfig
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
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTealDark
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ParentSummerCampChildDto
import com.velsara.app.feature.parent.data.ParentSummerCampDto
import kotlinx.coroutines.launch

/**
 * Holds all screen state in remembered values. A load or a request changes that state, and
 * recomposition then picks the loading, error, empty or list view.
 */
@Composable
fun ParentSummerCampScreen(repository: ParentPortalRepository) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Read on each composition and passed to the dto's localized getters, so the badge, title and
    // body text follow the current language.
    val tk = L.isTurkmen
    var camp by remember { mutableStateOf<ParentSummerCampDto?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Only its changes matter: each increment restarts the LaunchedEffect below, which fetches the
    // camp again.
    var reloadKey by remember { mutableStateOf(0) }
    // studentId of the child whose booking or cancellation is running, or null when none is. Any
    // non-null value disables the buttons on every card.
    var confirmStudentId by remember { mutableStateOf<Int?>(null) }
    // Non-null while the cancel confirmation dialog is shown for that child.
    var confirmChild by remember { mutableStateOf<ParentSummerCampChildDto?>(null) }

    // Runs once on first composition and again on each reloadKey change. A change while a fetch is
    // still running cancels that fetch and starts a new one.
    LaunchedEffect(reloadKey) {
        // The spinner replaces the screen only when no camp is loaded yet. A reload with data
        // keeps the old list on screen until the new result arrives.
        if (camp == null) isLoading = true
        // Cleared before the fetch so an earlier booking or load error does not stay above a list
        // that reloads without error.
        errorMessage = null
        repository.getSummerCamp().fold(
            // The reloaded camp shows the booking, so a booking's lock ends here.
            onSuccess = { camp = it; confirmStudentId = null },
            onFailure = { errorMessage = it.message ?: L.networkError; confirmStudentId = null }
        )
        // Reached after either result, so a failed first load leaves the error state rather than
        // the spinner.
        isLoading = false
    }

    Scaffold(
        topBar = {
            DzTopBar(
                title = L.parentSummerCamp,
                subtitle = camp?.year?.takeIf { it > 0 }?.toString(),
                actions = {
                    IconButton(onClick = { uriHandler.openUri(ApiConfig.resolveUrl("/Welcome")) }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White)
                    }
                    IconButton(onClick = { reloadKey++ }) {
                        Icon(Icons.Default.Refresh, null, tint = Color.White)
                    }
                }
            )
        }
    ) { innerPadding ->
        val dto = camp
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Order matters. Loading wins first, and an error takes the whole screen only when
            // there is no camp. With a camp loaded, for example after a failed booking, the list
            // stays and the message shows as its first item.
            when {
                // isLoading is true only at start and on reloads begun with no camp, so a loaded
                // list is never replaced by the spinner.
                isLoading -> DzLoadingBox(message = L.loading)
                errorMessage != null && dto == null -> DzErrorState(
                    errorMessage!!,
                    onRetry = { reloadKey++ }
                )
                // Reached when loading has finished with neither a camp nor an error message.
                dto == null -> DzEmptyState(
                    title = L.empty,
                    icon = Icons.Default.WbSunny
                )
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Present only when an error came in while camp data is on screen. Its
                        // fixed key keeps it distinct from the hero and child items.
                        errorMessage?.let { msg ->
                            item(key = "error") {
                                Text(
                                    text = msg,
                                    color = MaterialTheme.colorScheme.error,
                                    fontSize = 13.sp
                                )
                            }
                        }
                        // Gradient header with the badge and year chips and the title, followed by
                        // the camp's body text.
                        item(key = "hero") {
                            DzCard {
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
                                                    modifier = Modifier.padding(
                                                        horizontal = 10.dp,
                                                        vertical = 4.dp
                                                    ),
                                                    verticalAlignment = Alignment.CenterVertically
                                                ) {
                                                    Icon(
                                                        Icons.Default.WbSunny,
                                                        null,
                                                        modifier = Modifier.size(14.dp),
                                                        tint = Color.White
                                                    )
                                                    Spacer(Modifier.width(5.dp))
                                                    Text(
                                                        text = dto.localizedBadge(tk).ifBlank {
                                                            L.parentSummerCamp
                                                        },
                                                        color = Color.White,
                                                        fontSize = 11.sp,
                                                        fontWeight = FontWeight.Bold
                                                    )
                                                }
                                            }
                                            // Uses the same positive-year rule as the top bar
                                            // subtitle.
                                            if (dto.year > 0) {
                                                Spacer(Modifier.width(8.dp))
                                                Surface(
                                                    shape = CircleShape,
                                                    color = Color.White.copy(alpha = 0.22f)
                                                ) {
                                                    Text(
                                                        text = dto.year.toString(),
                                                        modifier = Modifier.padding(
                                                            horizontal = 10.dp,
                                                            vertical = 4.dp
                                                        ),
                                                        color = Color.White,
                                                        fontSize = 11.sp,
                                                        fontWeight = FontWeight.Bold
                                                    )
                                                }
                                            }
                                        }
                                        Spacer(Modifier.height(12.dp))
                                        Text(
                                            text = dto.localizedTitle(tk).ifBlank {
                                                L.parentSummerCamp
                                            },
                                            color = Color.White,
                                            fontWeight = FontWeight.ExtraBold,
                                            style = MaterialTheme.typography.titleLarge
                                        )
                                    }
                                }
                                Spacer(Modifier.height(14.dp))
                                Text(
                                    text = dto.localizedText(tk),
                                    color = DzNavy,
                                    lineHeight = 22.sp,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }

                        // With no children a single placeholder card replaces the child items, so
                        // the booking code below never runs.
                        if (dto.children.isEmpty()) {
                            item(key = "no-children") {
                                DzCard(modifier = Modifier.fillMaxWidth()) {
                                    Column(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Icon(
                                            Icons.Default.ChildCare,
                                            contentDescription = null,
                                            modifier = Modifier.size(36.dp),
                                            tint = DzMuted
                                        )
                                        Spacer(Modifier.height(8.dp))
                                        Text(
                                            L.msgNoChildren,
                                            color = DzMuted,
                                            fontSize = 13.sp,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                        } else {
                            // Items are keyed by studentId, so each card keeps its identity across
                            // reloads. LazyColumn requires these keys to be unique within the
                            // list.
                            items(dto.children, key = { it.studentId }) { child ->
                                val isSubmitting = confirmStudentId == child.studentId
                                val anySubmitting = confirmStudentId != null
                                // A local function that captures this child's id, so each card's
                                // button books only its own child.
                                fun registerNowAction() {
                                    scope.launch {
                                        // Set at the start of the coroutine, before the suspending
                                        // call, so all buttons turn disabled while the request is
                                        // running.
                                        confirmStudentId = child.studentId
                                        // On success the id stays set until the reload has the
                                        // booking. A failure clears it here, which re-enables the
                                        // buttons, and shows the error message.
                                        repository.registerChildForSummerCamp(child.studentId).fold(
                                            onSuccess = {
                                                reloadKey++
                                            },
                                            onFailure = {
                                                errorMessage = it.message ?: L.networkError
                                                confirmStudentId = null
                                            }
                                        )
                                    }
                                }
                                // The card gets both callbacks. onCancel only opens the dialog,
                                // and the actual cancel request starts in the dialog's confirm
                                // handler.
                                ParentSummerCampChildCard(
                                    dto = child,
                                    actionLabel = when {
                                        isSubmitting -> L.bookSubmitting
                                        anySubmitting -> L.pleaseWait
                                        else -> L.bookNow
                                    },
                                    loading = isSubmitting,
                                    disabled = anySubmitting,
                                    onCancel = { confirmChild = child },
                                    onAction = ::registerNowAction,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Drawn outside the Scaffold, so the dialog sits over the whole screen while confirmChild is
    // set.
    confirmChild?.let { child ->
        DzConfirmDialog(
            title = L.cancelBooking,
            message = "${child.studentName}: ${L.cancelRegistrationConfirm}",
            confirmLabel = L.cancelBooking,
            dismissLabel = L.cancel,
            onConfirm = {
                confirmChild = null
                confirmStudentId = child.studentId
                scope.launch {
                    val registrationId = child.registration?.id
                    // The result is kept so the submitting mark can be cleared before the result
                    // is handled.
                    val cancelResult = repository.cancelChildSummerCampRegistration(child.studentId)
                    // Unlike a booking, a cancellation clears the id as soon as the call returns,
                    // whatever the result, so buttons are enabled again while the reload runs.
                    confirmStudentId = null
                    // Success reloads the camp to show the child as unbooked. Failure leaves the
                    // list as it is with the message shown above it.
                    cancelResult.onSuccess { reloadKey++ }
                        .onFailure { errorMessage = it.message ?: L.networkError }
                }
            },
            onDismiss = { confirmChild = null },
        )
    }
}

/**
 * Stateless. It shows the booked layout only when isRegistered is true and a registration is
 * present, and either one missing gives the booking layout. loading and disabled apply to
 * whichever button is shown, and actionLabel only to the booking button.
 */
@Composable
internal fun ParentSummerCampChildCard(
    dto: ParentSummerCampChildDto,
    actionLabel: String,
    loading: Boolean,
    disabled: Boolean,
    onAction: () -> Unit,
    onCancel: () -> Unit,
) {
    // Copied to a local val so the null check below smart-casts it for the rest of the booked
    // branch.
    val reg = dto.registration
    if (dto.isRegistered && reg != null) {
        // Booked state
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = DzGreenBg,
            border = BorderStroke(1.dp, DzGreen.copy(alpha = 0.4f))
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the name column take the width left after the badge, so long
                    // names wrap instead of pushing the badge off.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            dto.studentName,
                            color = DzNavy,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            dto.studentCode,
                            color = DzMuted,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    // A null status is shown as "New". Colour matching is exact: "Confirmed" gives
                    // success, "Contacted" gives info, and anything else gives warning, including
                    // null and other letter case such as "confirmed".
                    DzBadge(
                        reg.status ?: "New",
                        color = when (reg.status) {
                            "Confirmed" -> BadgeColor.SUCCESS
                            "Contacted" -> BadgeColor.INFO
                            else -> BadgeColor.WARNING
                        }
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = DzTealDark
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        L.booked,
                        color = DzTealDark,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The event title line shows only when the title is non-null and not blank.
                reg.eventTitle?.takeIf { it.isNotBlank() }?.let { title ->
                    Text(title, color = DzNavy, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
                // createdAt is shown as it arrives, with no formatting here.
                DzInfoRow(L.bookingDate, reg.createdAt)
                // Matching ignores case, so "new" or "NEW" allows cancelling. Kotlin's equals on a
                // null String returns false, so a null status shows the "New" badge but no cancel
                // button.
                val canCancel = reg.status.equals("New", ignoreCase = true)
                if (canCancel) {
                    Spacer(Modifier.height(4.dp))
                    // Uses the screen's shared flags. While this child's cancellation runs the
                    // button spins, and while any request runs it is disabled.
                    DzButton(
                        text = L.cancelBooking,
                        onClick = onCancel,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !disabled,
                        loading = loading,
                        danger = true
                    )
                }
            }
        }
    } else {
        // Not registered
        DzCard {
            // Holds only the name column, whose weight fills the row. The booking button sits
            // below it, full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        dto.studentName,
                        color = DzNavy,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        dto.studentCode,
                        color = DzMuted,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Fixed at 46dp tall. The label, spinner and enabled state all come from the screen's
            // confirmStudentId, so one tap disables every card until the booking request fails or
            // a reload ends it.
            DzButton(
                text = actionLabel,
                onClick = onAction,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                enabled = !disabled,
                loading = loading
            )
        }
    }
}
