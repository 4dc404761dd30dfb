/*
 * Runs the SMS centre: a gateway status card, a filtered and paged SMS history and, for managers,
 * sheets to send one SMS and to view the device config and create a new key. All screen state sits
 * in remembered holders. Two LaunchedEffects react to changes: one reloads page 1 and the gateway
 * on any filter or reloadKey change, the other rereads the config. Refresh and retry bump
 * reloadKey rather than loading directly. loadPage and loadNextPage fill the shared items list and
 * total, and SmsCard draws each entry with copy, retry and cancel hooks.
 */
package com.velsara.app.feature.sms.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzGreen
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.ui.SmsText
import com.velsara.app.feature.sms.data.SmsDeviceConfigDto
import com.velsara.app.feature.sms.data.SmsGatewayStatusDto
import com.velsara.app.feature.sms.data.SmsItemDto
import com.velsara.app.feature.sms.data.SmsLabels
import com.velsara.app.feature.sms.data.SmsRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * SMS centre: the gateway phone's status, the paged history with its filters and load-more, and,
 * for [canManage], sending one SMS, the device config with a new key, retry and cancel.
 */
@Composable
fun SmsCenterScreen(repository: SmsRepository, canManage: Boolean, onBack: () -> Unit) {
    // Used by load-more and handed to each SMS item.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Rows asked for per request; loadPage and loadNextPage both receive it.
    val pageSize = 20
    // Last page the server returned; loadPage sets it from the answer.
    val page = remember { mutableStateOf(1) }
    val items = remember { mutableStateListOf<SmsItemDto>() }
    val total = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    // True only until the first load ends; later reloads keep showing the current list instead of
    // the spinner.
    val isLoading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    // Incremented by the refresh and retry buttons and handed to the send sheet and each SMS item;
    // any change restarts both effects.
    val reloadKey = remember { mutableStateOf(0) }
    val search = remember { mutableStateOf("") }
    val statusFilter = remember { mutableStateOf<Int?>(null) }
    val categoryFilter = remember { mutableStateOf<String?>(null) }
    // Dates are kept as strings; a blank one means no bound and is sent as null.
    val from = remember { mutableStateOf("") }
    val to = remember { mutableStateOf("") }
    val gateway = remember { mutableStateOf<SmsGatewayStatusDto?>(null) }
    // Loaded by the second effect, then shown and updated by the config sheet.
    val cfg = remember { mutableStateOf<SmsDeviceConfigDto?>(null) }
    val showConfig = remember { mutableStateOf(false) }
    val showSend = remember { mutableStateOf(false) }

    // Any filter or reloadKey change reloads page 1 and the gateway status; typing waits 400 ms.
    LaunchedEffect(reloadKey.value, search.value, statusFilter.value, categoryFilter.value, from.value, to.value) {
        // Each key change cancels the running effect, so while typing, only the last text outlives
        // the 400 ms pause. An empty search skips the wait, so clearing it reloads at once.
        if (search.value.isNotEmpty()) delay(400)
        // A failed status call is ignored and the last card stays.
        repository.getGatewayStatus().onSuccess { gateway.value = it }
        // reset = true fetches page 1 and replaces the list.
        loadPage(repository, pageSize, page, search, statusFilter, categoryFilter, from, to, items, total, error, true)
        isLoading.value = false
    }
    // The device config is read with each refresh, so its sheet opens with it.
    LaunchedEffect(reloadKey.value) {
        // Only managers fetch the config; a failure is shown as a message and keeps the old value.
        if (canManage) repository.getDeviceConfig().onSuccess { cfg.value = it }.onFailure { DzMessenger.error(it) }
    }

    Scaffold(
        topBar = {
            DzTopBar(L.smsCenter, "${total.value} SMS", onBack) {
                IconButton(onClick = { reloadKey.value++ }, content = ComposableSingletonsSmsCenterScreen.refreshIcon)
                if (canManage) IconButton(onClick = { showConfig.value = true }, content = ComposableSingletonsSmsCenterScreen.settingsIcon)
            }
        },
        floatingActionButton = {
            if (canManage) {
                FloatingActionButton(
                    onClick = { showSend.value = true },
                    containerColor = DzTeal,
                    contentColor = Color.White,
                    content = ComposableSingletonsSmsCenterScreen.newSmsIcon,
                )
            }
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The card appears only after a status call has succeeded.
            gateway.value?.let { g -> item(key = "gateway") { GatewayCard(g) } }
            item(key = "filters") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    DzSearchField(search.value, { search.value = it }, placeholder = "Telefon, ady ýa-da tekst...")
                    // The selection is found by matching the stored id against each option's first
                    // value, so a null filter shows the placeholder.
                    DzSelect(
                        label = "Ýagdaýy",
                        options = SmsLabels.statuses,
                        selected = SmsLabels.statuses.firstOrNull { it.first == statusFilter.value },
                        onSelect = { statusFilter.value = it.first },
                        optionLabel = { it.second },
                        placeholder = "Ählisi",
                        onClear = { statusFilter.value = null },
                    )
                    DzSelect(
                        label = "Kategoriýa",
                        options = SmsLabels.filterCategories,
                        selected = SmsLabels.filterCategories.firstOrNull { it.first == categoryFilter.value },
                        onSelect = { categoryFilter.value = it.first },
                        optionLabel = { it.second },
                        placeholder = "Ählisi",
                        onClear = { categoryFilter.value = null },
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DzDatePicker("Başlangyç", from.value, { from.value = it }, Modifier.weight(1f), clearable = true)
                        DzDatePicker("Soňky", to.value, { to.value = it }, Modifier.weight(1f), clearable = true)
                    }
                    // Clearing also empties the search, so the reload these changes trigger skips
                    // the 400 ms wait.
                    TextButton(
                        onClick = {
                            search.value = ""; statusFilter.value = null; categoryFilter.value = null
                            from.value = ""; to.value = ""
                        },
                        content = ComposableSingletonsSmsCenterScreen.clearFiltersText,
                    )
                }
            }
            when {
                // An error is checked before the list, so a failed reload hides rows already
                // loaded behind the retry state.
                isLoading.value -> item(key = "loading") { DzLoadingBox() }
                // Retry bumps reloadKey, which reloads the gateway, the config and page 1.
                error.value != null -> item(key = "error") { DzErrorState(error.value!!, onRetry = { reloadKey.value++ }) }
                items.isEmpty() -> item(key = "empty", content = ComposableSingletonsSmsCenterScreen.emptyItem)
                else -> {
                    // Rows are keyed by SMS id, and each item gets the repository, scope and
                    // reloadKey for its own actions.
                    items(
                        count = items.size,
                        key = ItemKeyProvider({ it.id }, items),
                        contentType = ItemContentTypeProvider(NullContentType, items),
                    ) { index -> SmsItemContent(items, canManage, clipboard, scope, repository, reloadKey)(this, index) }
                    // The rest of the history loads a page at a time.
                    if (items.size < total.value) {
                        // With 20 of 45 loaded, the button reads 20 / 45; during a load it is
                        // replaced by a spinner item under the same key.
                        if (loadingMore.value) {
                            item(key = "more", content = ComposableSingletonsSmsCenterScreen.loadingItem)
                        } else item(key = "more") {
                            DzButton(
                                "Ýene ýükle (${items.size} / ${total.value})",
                                {
                                    // Set before the coroutine starts, so the button is gone on
                                    // the next frame and cannot start a second load.
                                    loadingMore.value = true
                                    scope.launch {
                                        loadNextPage(repository, pageSize, page, statusFilter, categoryFilter, from, to, search, items, error, total, loadingMore)
                                    }
                                },
                                Modifier.fillMaxWidth(),
                                outlined = true,
                            )
                        }
                    }
                }
            }
        }
    }

    // The sheets are composed after the Scaffold and leave composition when their flag turns off,
    // which drops their remembered fields.
    if (showSend.value) SendSmsSheet(repository, showSend, reloadKey)
    if (showConfig.value) DeviceConfigSheet(repository, cfg, onDismiss = { showConfig.value = false })
}

/**
 * Loads page 1 into [items] when [reset], else the page after [page] onto their end; [total] and
 * [page] follow the answer. A failure leaves the list as it was and sets [error].
 */
internal suspend fun loadPage(
    repository: SmsRepository,
    pageSize: Int,
    page: MutableState<Int>,
    search: MutableState<String>,
    status: MutableState<Int?>,
    category: MutableState<String?>,
    from: MutableState<String>,
    to: MutableState<String>,
    items: SnapshotStateList<SmsItemDto>,
    total: MutableState<Int>,
    error: MutableState<String?>,
    reset: Boolean,
) {
    // For example, reset gives 1, and page 2 without reset asks for 3.
    val next = if (reset) 1 else page.value + 1
    repository.getHistory(
        next, pageSize, search.value, status.value, category.value,
        from.value.ifBlank { null }, to.value.ifBlank { null },
    ).onSuccess {
        // Clearing inside onSuccess means the old rows are replaced in the same step the new ones
        // arrive.
        if (reset) items.clear()
        items.addAll(it.items)
        total.value = it.totalCount
        // page follows the server's page number rather than next, so the following request builds
        // on what was returned.
        page.value = it.page
        // A success clears any earlier error, which lets the list take the error state's place.
        error.value = null
    }.onFailure { error.value = it.message ?: "SMS taryhy ýüklenmedi" }
}

/** One SMS: recipient, status, text and times; copy for everyone, retry and cancel for managers. */
@Composable
fun SmsCard(dto: SmsItemDto, canManage: Boolean, onCopy: () -> Unit, onDelete: () -> Unit, onReload: () -> Unit) {
    // Status 2 and 6 show green, 3 red, 4 grey, and every other status orange.
    val statusColor = when (dto.status) {
        2, 6 -> DzGreen
        3 -> DzRed
        4 -> DzMuted
        else -> DzOrange
    }
    DzCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The name falls back to the phone, and the phone gets its own line only under a
                // name, so it never shows twice.
                Text(dto.recipientName ?: dto.phone, color = DzNavy, fontWeight = FontWeight.Bold)
                if (dto.recipientName != null) Text(dto.phone, color = DzMuted, fontSize = 12.sp)
            }
            // A status text from the server wins over the local label.
            DzChip(dto.statusText ?: SmsLabels.status(dto.status), color = statusColor)
            IconButton(onClick = onCopy, content = ComposableSingletonsSmsCenterScreen.copyIcon)
        }
        Text(dto.message, color = DzNavy, fontSize = 14.sp)
        // The sending time is appended only once sentAt is set.
        Text(
            "${SmsLabels.category(dto.category)} · ${DzDates.toDmyTime(dto.createdAt)}" +
                (dto.sentAt?.let { " · ugradyldy ${DzDates.toDmyTime(it)}" } ?: ""),
            color = DzMuted, fontSize = 12.sp,
        )
        dto.errorMessage?.let { Text(it, color = DzRed, fontSize = 12.sp) }
        // The retry count appears only after at least one retry.
        if (dto.retryCount > 0) Text("Gaýtalanan: ${dto.retryCount}", color = DzMuted, fontSize = 12.sp)
        // Buttons appear only for managers and only for statuses 3, 0 and 5; status 3 gets
        // onReload, while 0 and 5 get onDelete.
        if (canManage && (dto.status == 3 || dto.status == 0 || dto.status == 5)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A failed SMS can be queued again; one still waiting can be cancelled.
                if (dto.status == 3) DzButton("Täzeden ugrat", onReload, icon = Icons.Default.Replay, compact = true, outlined = true)
                else DzButton("Ýatyr", onDelete, compact = true, outlined = true, danger = true)
            }
        }
    }
}

/**
 * Missing name, battery and SIM values fall back to placeholders, and the queue counts are joined
 * into one grey line.
 */
@Composable
private fun GatewayCard(g: SmsGatewayStatusDto) {
    DzCard(title = "SMS şlýuzy (telefon)") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(g.deviceName ?: "Enjam", color = DzNavy, modifier = Modifier.weight(1f))
            DzChip(if (g.isOnline) "Onlaýn" else "Oflaýn", color = if (g.isOnline) DzGreen else DzRed)
        }
        // For example, level 80 while charging gives 80% (zarýad alýar); a null isCharging counts
        // as not charging, and a null level shows a dash.
        val battery = g.batteryLevel?.let { "$it%" + if (g.isCharging == true) " (zarýad alýar)" else "" }
        DzInfoRow("Batareýa", battery ?: "—")
        DzInfoRow("SIM", g.simCarrier ?: "—")
        DzInfoRow("Soňky aragatnaşyk", DzDates.toDmyTime(g.lastSeen))
        Text(
            "Nobatda: ${g.pendingCount} · Ugradylýar: ${g.processingCount} · " +
                "Şu gün ugradyldy: ${g.sentTodayCount} · Şu gün ýalňyşlyk: ${g.failedTodayCount}",
            color = DzMuted, fontSize = 12.sp,
        )
    }
}

/**
 * The form fields live inside the sheet, so each opening starts blank. The category starts at the
 * first send category, which requires that list to be non-empty.
 */
@Composable
private fun SendSmsSheet(repository: SmsRepository, showSend: MutableState<Boolean>, reloadKey: MutableState<Int>) {
    val scope = rememberCoroutineScope()
    val sPhone = remember { mutableStateOf("") }
    val sName = remember { mutableStateOf("") }
    val sMsg = remember { mutableStateOf("") }
    val sCatM = remember { mutableStateOf(SmsLabels.sendCategories.first().first) }
    val sending = remember { mutableStateOf(false) }
    // Sending needs a phone and a message, while the recipient name is optional. sending turns on
    // before the coroutine starts, and sendSingle gets showSend and reloadKey along with the
    // fields.
    DzFormSheet(
        title = "Täze SMS",
        onDismiss = { showSend.value = false },
        confirmLabel = "Ugrat",
        onConfirm = {
            sending.value = true
            scope.launch { sendSingle(repository, sPhone, sName, sMsg, sCatM, showSend, reloadKey, sending) }
        },
        saving = sending.value,
        confirmEnabled = sPhone.value.isNotBlank() && sMsg.value.isNotBlank(),
    ) {
        DzInput(sPhone.value, { sPhone.value = it }, label = "Telefon", required = true)
        DzInput(sName.value, { sName.value = it }, label = "Alyjynyň ady")
        DzSelect(
            label = "Kategoriýa",
            options = SmsLabels.sendCategories,
            selected = SmsLabels.sendCategories.firstOrNull { it.first == sCatM.value },
            onSelect = { sCatM.value = it.first },
            optionLabel = { it.second },
        )
        DzInput(sMsg.value, { sMsg.value = it }, label = "Habar", required = true, singleLine = false, minLines = 3)
        // Turkmen letters make an SMS Unicode (70 a part); plain Latin fits 160.
        Text("Simwol: ${sMsg.value.length} (${SmsText.segments(sMsg.value)} SMS bölegi)", color = DzMuted, fontSize = 12.sp)
        // Rewrites the message in place with SmsText.transliterate; the counter above updates from
        // the new text.
        TextButton(onClick = { sMsg.value = SmsText.transliterate(sMsg.value) }, content = ComposableSingletonsSmsCenterScreen.transliterateText)
    }
}

/**
 * The new key lives only in this sheet's state, so closing the sheet forgets it; the config rows
 * appear only once cfg has loaded.
 */
@Composable
private fun DeviceConfigSheet(repository: SmsRepository, cfg: MutableState<SmsDeviceConfigDto?>, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val newKey = remember { mutableStateOf<String?>(null) }
    val creatingKey = remember { mutableStateOf(false) }
    DzFormSheet(title = "Enjam sazlamalary", onDismiss = onDismiss) {
        val c = cfg.value
        if (c != null) {
            DzInfoRow("Serwer", c.serverUrl)
            DzInfoRow("Enjam", c.deviceName ?: "—")
            DzInfoRow("Baglanyşyk", if (c.paired) "Jübütlendi" else "Jübütlenmedi", color = if (c.paired) DzGreen else DzRed)
            DzInfoRow("Soňky aragatnaşyk", DzDates.toDmyTime(c.lastSeen))
        }
        newKey.value?.let { key ->
            Text("Täze API açary (telefona giriziň):", color = DzMuted, fontSize = 12.sp)
            // Shown in bold so it can be read off and typed into the gateway phone.
            Text(key, color = DzNavy, fontWeight = FontWeight.Bold)
        }
        DzButton(
            "Täze açar döret",
            {
                creatingKey.value = true
                // creatingKey turns on first to show the button's spinner; createKey also gets cfg
                // along with the key and flag states.
                scope.launch { createKey(repository, newKey, cfg, creatingKey) }
            },
            Modifier.fillMaxWidth(),
            loading = creatingKey.value,
            outlined = true,
        )
    }
}
