/*
 * Shows a list of student photo-change requests that staff can filter, search, approve or reject,
 * with a full-size photo viewer and a sheet for the rejection reason. The screen keeps the loaded
 * response, filter, search text and dialog targets in Compose state. A reload counter restarts the
 * fetch whenever it is bumped. The row renderer receives the shared state holders so it can mark a
 * request busy, open the viewer or rejection sheet, and request a reload. Rejection runs through
 * submitAvatarRejection, which writes its outcome back into the sheet's state.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.students.data.AvatarRequestItem
import com.velsara.app.feature.students.data.AvatarRequestsResponse
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.launch

/**
 * Takes MutableState holders instead of plain values so the current reason is read at send time
 * and the saving flag can be written back to the sheet that owns it.
 */
internal suspend fun submitAvatarRejection(
    repository: StudentsRepository,
    requestId: Int,
    reason: MutableState<String>,
    onDone: () -> Unit,
    saving: MutableState<Boolean>,
) {
    // Surrounding spaces are dropped, so a reason of "  blurry " is sent as "blurry"; an empty
    // reason is still sent.
    val result = repository.rejectAvatarRequest(requestId, reason.value.trim())
    if (result.isSuccess) {
        DzMessenger.show("Surat talaby ret edildi.")
        onDone()
    }
    result.exceptionOrNull()?.let(DzMessenger::error)
    // Runs after both the success and the failure branch, so the sheet's loading state ends
    // whichever way the request goes.
    saving.value = false
}

@Composable
fun AvatarRequestsScreen(
    repository: StudentsRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit
) {
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf(AvatarRequestsResponse()) }
    var includeAll by remember { mutableStateOf(false) }
    var search by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // The state object is kept separately so it can be handed to the row content, which can then
    // trigger a reload too; bumping the key from 0 to 1 restarts the fetch effect.
    val reloadKeyState = remember { mutableStateOf(0) }
    var reloadKey by reloadKeyState
    // Id of the request whose approval is in progress
    val busyIdState = remember { mutableStateOf<Int?>(null) }
    val rejectItemState = remember { mutableStateOf<AvatarRequestItem?>(null) }
    var rejectItem by rejectItemState
    val fullScreenState = remember { mutableStateOf<Pair<String, String>?>(null) }
    var fullScreen by fullScreenState

    // A change to either key cancels any fetch still running and starts a new one, so switching
    // the filter mid-load never applies the older response.
    LaunchedEffect(includeAll, reloadKey) {
        // The old error is cleared before fetching so a retry does not keep showing the previous
        // failure.
        isLoading = true; error = null
        repository.getAvatarRequests(includeAll)
            .onSuccess { data = it }.onFailure { error = it.message ?: "Surat talaplary ýüklenmedi" }
        isLoading = false
    }

    // Recomputed on every recomposition from the loaded items, with no extra request; the trimmed
    // query " ann " becomes "ann" and matches "Anna" regardless of case.
    val filtered = data.items.filter { a ->
        search.trim().let {
            // A missing phone is treated as an empty string, so it never matches a non-empty query
            // but does not throw.
            it.isEmpty() || a.studentName.contains(it, true) || (a.mobilePhone ?: "").contains(it, true)
        }
    }

    Scaffold(topBar = {
        DzTopBar(L.avatarRequests, "Garaşylýar: ${data.pendingCount}", onBack,
            actions = { IconButton(onClick = { reloadKey++ }) { Icon(Icons.Default.Refresh, contentDescription = null) } })
    }) { inner ->
        Box(Modifier.fillMaxSize().padding(inner)) {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item(key = "filters") {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        DzFilterChips(listOf(false, true), includeAll,
                            onChange = { includeAll = it },
                            label = { all -> if (all) "Ählisi (${data.allCount})" else "Garaşylýanlar (${data.pendingCount})" })
                        DzSearchField(search, { search = it }, hint = "Talyp ady ýa-da telefony boýunça...")
                    }
                }
                // The error branch wins over the empty branch, and the empty message waits until
                // loading ends so it does not flash during a fetch. The rows below are still
                // emitted, so after a failed reload the previously loaded items remain visible
                // under the error.
                val err = error; when {
                    err != null -> item(key = "err") { DzErrorState(err) { reloadKey++ } }
                    !isLoading && filtered.isEmpty() -> item(key = "empty") {
                        DzEmptyState(if (includeAll) "Surat talaby tapylmady" else "Tassyklama garaşýan surat ýok")
                    }
                }
                // Item ids must be unique within the list, because LazyColumn rejects duplicate
                // keys.
                // Approving shows the outcome, reloads the list and refreshes the /me counters.
                val row = AvatarRequestItemContent(filtered, onNavigate, scope, repository, sessionRepo,
                    busyIdState, fullScreenState, rejectItemState, reloadKeyState)
                // Each slot passes its own item scope and index to the shared row lambda, which
                // indexes into the same filtered list.
                items(filtered.size, key = { filtered[it].id }) { row(this, it) }
            }
            // Drawn after the list inside the same Box, so the loading indicator sits on top of
            // the list rather than replacing it.
            if (isLoading) DzLoadingBox()
        }
    }

    // The sheet appears whenever the row content sets rejectItemState. On success, the counters
    // are refreshed in the screen's scope because that scope outlives the sheet being removed.
    rejectItem?.let { a ->
        RejectAvatarSheet(a.studentName, a.id, repository,
            onDismiss = { rejectItem = null },
            onDone = { rejectItem = null; reloadKey++; scope.launch { sessionRepo.refreshCounters() } })
    }

    // The pair holds a title and an image URL; clearing it through either dismissal path removes
    // the dialog.
    fullScreen?.let { (name, url) ->
        Dialog(onDismissRequest = { fullScreen = null }) {
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = Color.White) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(name, color = dzNavy, fontWeight = FontWeight.Bold)
                    // The height range combined with Fit keeps the whole photo visible without
                    // cropping, whatever its aspect ratio.
                    DzRemoteImage(url, modifier = Modifier.fillMaxWidth().heightIn(200.dp, 420.dp)
                        .clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Fit)
                    DzButton("Ýap", onClick = { fullScreen = null }, modifier = Modifier.fillMaxWidth(), outlined = true)
                }
            }
        }
    }
}

@Composable
internal fun AvatarRequestCard(a: AvatarRequestItem, busy: Boolean,
    onProfile: () -> Unit, onImage: (String, String) -> Unit,
    onReject: () -> Unit, onApprove: () -> Unit) {
    // Only the exact status "Pending" counts, and it controls both the second photo column and the
    // action buttons.
    val pending = a.status == "Pending"
    DzCard {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(a.studentName, color = dzTeal, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { onProfile() })
                Text("📞 ${a.mobilePhone ?: "—"} · ${a.createdAt ?: ""}",
                    color = dzMuted, fontSize = 12.sp)
            }
            // Unknown status strings are shown as-is and share the DANGER color with "Rejected".
            DzBadge(when (a.status) { "Pending" -> "Garaşylýar"; "Approved" -> "Tassyklandy"; "Rejected" -> "Ret edildi"; else -> a.status },
                when (a.status) { "Pending" -> BadgeColor.WARNING; "Approved" -> BadgeColor.SUCCESS; else -> BadgeColor.DANGER })
        }
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            PhotoColumn("Häzirki surat", a.currentAvatarUrl, Modifier.weight(1f),
                onOpen = { onImage("${a.studentName} — Häzirki surat", it) })
            if (pending) {
                PhotoColumn("Täze surat", a.pendingPreviewUrl, Modifier.weight(1f), highlight = true,
                    onOpen = { onImage("${a.studentName} — Täze surat", it) })
            }
        }
        if (pending) {
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Reject is disabled while an approval is running for this card, and Approve shows
                // its loading state instead, so a second action cannot start on the same request.
                DzButton("Ret et", onClick = onReject, outlined = true, modifier = Modifier.weight(1f), enabled = !busy, icon = Icons.Default.Close)
                DzButton("Tassykla", onClick = onApprove, modifier = Modifier.weight(1f), loading = busy, icon = Icons.Default.Check, success = true)
            }
        } else {
            // The reviewer's name is appended in parentheses only when it is non-blank; a blank
            // review time hides the whole line.
            if (!a.reviewedAt.isNullOrBlank()) Text("Seredildi: ${a.reviewedAt}${if (a.reviewedByName.isNullOrBlank()) "" else " (${a.reviewedByName})"}",
                color = dzMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            if (!a.rejectionReason.isNullOrBlank()) Text("Sebäbi: ${a.rejectionReason}", color = dzRed, fontSize = 12.sp)
        }
    }
}

@Composable
private fun PhotoColumn(title: String, url: String?, modifier: Modifier,
    highlight: Boolean = false, onOpen: (String) -> Unit) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = if (highlight) dzTeal else dzMuted, fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Surface(shape = RoundedCornerShape(8.dp),
            border = BorderStroke(if (highlight) 2.dp else 1.dp, Color(if (highlight) 0xFFFBBF24 else 0xFFE2E8F0)),
            modifier = Modifier.padding(top = 4.dp)) {
            // Tapping is enabled only for a non-blank URL. The repeated null check lets the
            // non-null URL reach onOpen.
            DzRemoteImage(url,
                modifier = Modifier.size(96.dp, 112.dp)
                    .clickable(enabled = !url.isNullOrBlank()) { if (url != null) onOpen(url) })
        }
    }
}

@Composable
fun RejectAvatarSheet(studentName: String, id: Int, repository: StudentsRepository,
    onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val reasonState = remember { mutableStateOf("") }
    var reason by reasonState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    // The busy flag is set before the coroutine launches so the sheet shows loading immediately.
    // submitAvatarRejection clears the flag when the request finishes.
    DzFormSheet("Suraty ret etmek", onDismiss, "Ret et", { busyState.value = true; scope.launch {
        // The trimmed reason is sent; the sheet closes and the list reloads once the rejection succeeds.
        submitAvatarRejection(repository, id, reasonState, onDone, busyState)
    } }, isLoading = busy, destructive = true) {
        Text("$studentName üçin ýüklenen suraty ret etmek isleýärsiňizmi?", color = dzNavy, fontSize = 13.sp)
        // Input is cut to its first 500 characters on every change, so pasted text longer than
        // that is truncated rather than rejected.
        DzInput(reason, { reason = it.take(500) }, label = "Sebäbi (hökmany däl)",
            placeholder = "Meselem: Ýüz aýdyň görünmeýär ýa-da okuwçy suraty däl",
            singleLine = false, minLines = 3)
    }
}

private val avatarRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, L.refresh, tint = dzNavy)
}
