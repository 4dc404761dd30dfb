/*
 * Shows a searchable, paged list of invoices, with print, edit and delete on each card and a
 * top-bar menu for reports, prices, excluded days and Excel export. InvoicesScreen keeps all list
 * state in remembered Compose state and passes getters and setters as lambdas to loadInvoices,
 * which fetches one page from the repository and either replaces or extends the shared list. A
 * reset load runs whenever the search text or retry counter changes, and an append load runs when
 * the list scrolls near its end. InvoiceCard draws one item, and printInvoice downloads the print
 * file and opens it.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.MoneyOff
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.OnNearEnd
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.invoices.data.InvoiceItem
import com.velsara.app.feature.invoices.data.InvoicesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ══ INVOICES ════════════════════════════════════════════════════════════════
@Composable
fun InvoicesScreen(repository: InvoicesRepository, sessionRepo: SessionRepository, onNavigate: (AppRoute) -> Unit) {
    val scope = rememberCoroutineScope()
    val invoices = remember { mutableStateListOf<InvoiceItem>() }
    // Server-reported count of matching invoices; comparing it with invoices.size decides whether
    // another page is still available.
    var total by remember { mutableStateOf(0) }
    // One-based page number, raised before an append load and lowered again by loadInvoices if
    // that load fails.
    var page by remember { mutableStateOf(1) }
    var isLoading by remember { mutableStateOf(true) }
    var isLoadingMore by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var search by remember { mutableStateOf("") }
    // Exists only to restart the effect below, so a retry reloads even when the search text has
    // not changed.
    var retryCount by remember { mutableStateOf(0) }
    // Holds the running append load so a new search can cancel it before a late page from the old
    // search reaches the freshly cleared list.
    var loadMoreJob by remember { mutableStateOf<Job?>(null) }

    var selectedItem by remember { mutableStateOf<InvoiceItem?>(null) }
    var showExcludedDays by remember { mutableStateOf(false) }

    // Compose cancels the previous run of this block when a key changes, so fast typing cancels a
    // pending delay or an unfinished reset load.
    LaunchedEffect(search, retryCount) {
        // Gözleg ýazylanda 400ms garaşýar — her harp üçin aýratyn sorag ugratmaýar
        loadMoreJob?.cancel()
        // An empty search skips the wait, so the first load and clearing the field both fetch at
        // once.
        if (search.isNotEmpty()) delay(400)
        loadInvoices(repository, { isLoading = it }, { page }, { page = it }, { isLoadingMore = it }, { errorMessage = it }, search, invoices, { total = it }, reset = true)
    }

    val listState = rememberLazyListState()
    listState.OnNearEnd {
        // Both flags block a second load while one is running. For example, with 40 of 45 invoices
        // loaded another page is requested, while 45 of 45 stops paging.
        if (!isLoading && !isLoadingMore && invoices.size < total) {
            // Incremented before launching so the getPage lambda inside loadInvoices reads the new
            // page number.
            page++
            loadMoreJob = scope.launch {
                // Runs in the screen's own coroutine scope rather than the effect, so its job is
                // kept in loadMoreJob for cancellation.
                loadInvoices(repository, { isLoading = it }, { page }, { page = it }, { isLoadingMore = it }, { errorMessage = it }, search, invoices, { total = it }, reset = false)
            }
        }
    }

    Scaffold(
        topBar = {
            DzTopBar(L.invoices, if (!isLoading) "Jemi: $total faktura" else null) {
                // The menu is rebuilt on each recomposition, so permission checks are read again
                // every time.
                val actions = buildList<DzAction> {
                    // Dynç günlerini diňe dolandyryja görkez
                    if (sessionRepo.can("InvoicesManage")) {
                        add(DzAction("Dynç günleri", Icons.Default.EventBusy, onClick = { showExcludedDays = true }))
                    }
                    add(DzAction("Gündelik hasabat", Icons.Default.Assessment, onClick = { onNavigate(AppRoute.DailyInvoicesReport) }))
                    add(DzAction("Töleg etmedik talyplar", Icons.Default.MoneyOff, onClick = { onNavigate(AppRoute.UnpaidStudentsReport) }))
                    // The prices entry is hidden for reception sessions.
                    if (!sessionRepo.isReception())
                        add(DzAction("Nyrhlar", Icons.Default.PriceChange, onClick = { onNavigate(AppRoute.Prices) }))
                    add(
                        dzExcelAction(scope, fileName = "Tolegler", sheetName = "Tölegler", rows = invoices.toList()) {
                            col("Id") { it.id }
                            col("InvoiceId") { it.invoiceId }
                            // Uses the same fallback as the card: a null or blank writer name
                            // gives way to the user field.
                            col("Faktura ýazan") { it.writerName?.takeIf { w -> w.isNotBlank() } ?: it.user }
                            col("Ulanyjy") { it.user }
                            col("Title") { it.title }
                            col("Client") { it.client }
                            col("Status") { it.statusText?.takeIf { s -> s.isNotBlank() } ?: it.status }
                            col("Paid date") { it.paidDate }
                            col("Total") { it.total }
                            col("Nagt") { it.nagt }
                            col("Bank karty") { it.bankKarty }
                            col("Depozit") { it.depozit }
                        }
                    )
                }
                DzOverflowMenu(actions)
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            DzSearchField(
                value = search, onValueChange = { search = it },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = "Müşderi, faktura № ..."
            )
            // Order matters: loading wins over an error, and an error wins over an empty list.
            // Reset loads therefore hide the list, while append failures never set errorMessage
            // and leave the list visible.
            when {
                isLoading -> DzLoadingBox()
                // Retrying bumps retryCount, which restarts the effect with a reset load.
                errorMessage != null -> DzErrorState(errorMessage!!, onRetry = { retryCount++ })
                invoices.isEmpty() -> DzEmptyState("Töleg tapylmady", icon = Icons.Default.Receipt)
                else -> LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Items are keyed by id, and the duplicate filter in loadInvoices keeps those
                    // keys unique, as LazyColumn requires.
                    items(invoices, key = { it.id }) { item ->
                        InvoiceCard(
                            item = item,
                            onPrint = { printInvoice(scope, repository, item) },
                            onEdit = { onNavigate(AppRoute.InvoiceEdit(item.id)) },
                            onDelete = { selectedItem = item }
                        )
                    }
                    // While the next page loads, a spinner is added as one extra row at the end of
                    // the list.
                    if (isLoadingMore) item { DzLoadingBox() }
                }
            }
        }
    }
    // The dialog is shown while selectedItem is set, and both confirm and dismiss clear it.
    selectedItem?.let { item ->
        DzConfirmDialog(
            title = "Duýduryş",
            message = "#${item.invoiceId ?: item.id} fakturany pozmak isleýärsiňizmi?",
            onConfirm = {
                val doomed = item
                selectedItem = null
                scope.launch {
                    // The row is removed and total lowered only after the server confirms the
                    // delete; on failure the list stays as it was.
                    repository.deleteInvoice(doomed.id).onSuccess {
                        invoices.removeAll { it.id == doomed.id }
                        total--
                    }
                }
            },
            onDismiss = { selectedItem = null }
        )
    }
    if (showExcludedDays) {
        ExcludedDaysSheet(
            repository = repository,
            onDismiss = { showExcludedDays = false }
        )
    }
}

@Composable
internal fun InvoiceCard(
    item: InvoiceItem,
    onPrint: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit
) {
    // Paid gets the green pair and Partial the amber pair; any other status, including null, gets
    // the red pair.
    val (statusFg, statusBg) = when (item.status) {
        "Paid" -> Color(0xFF047857) to Color(0xFFECFDF5)
        "Partial" -> Color(0xFFB45309) to Color(0xFFFFFBEB)
        else -> Color(0xFFBE123C) to Color(0xFFFFF1F2)
    }
    DzCard {
        // Row 1: Invoice ID + status
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null invoiceId leaves only the "#" sign.
                    Text("#${item.invoiceId ?: ""}", fontFamily = FontFamily.Monospace,
                        fontSize = 12.sp, fontWeight = FontWeight.Bold, color = dzTeal)
                    Spacer(Modifier.width(6.dp))
                    Text("· ID: ${item.id}", fontSize = 11.sp, color = dzMuted)
                }
                Text(item.client?.takeIf { it.isNotBlank() } ?: "—", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = dzNavy)
                Text(item.title?.takeIf { it.isNotBlank() } ?: "—", fontSize = 12.sp, color = dzMuted)
            }
            // The chip prefers statusText, then the raw status, then a dash.
            DzChip(item.statusText ?: item.status ?: "—", statusFg, statusBg)
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        // Row 2: Amounts
        Row {
            Column(Modifier.weight(1f)) {
                Text("Jemi töleg", fontSize = 11.sp, color = dzMuted)
                Text("${DzNum.fmt(item.total)} TMT", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = dzNavy)
            }
            Column(Modifier.weight(1f)) {
                Text("Tölenen sene", fontSize = 11.sp, color = dzMuted)
                Text(item.paidDate ?: "—", fontSize = 13.sp, color = dzNavy)
            }
        }
        Spacer(Modifier.height(6.dp))
        Row {
            Column(Modifier.weight(1f)) {
                Text("Nagt / Bank", fontSize = 11.sp, color = dzMuted)
                Text("💵 ${DzNum.fmt(item.nagt)} / 💳 ${DzNum.fmt(item.bankKarty)}", fontSize = 12.sp, color = dzNavy)
            }
            Column(Modifier.weight(1f)) {
                Text("Faktura ýazan", fontSize = 11.sp, color = dzMuted)
                // The writer name is used when it is not blank, then the user field, then a dash.
                Text("✍️ " + (item.writerName?.takeIf { it.isNotBlank() } ?: item.user ?: "—"),
                    fontSize = 12.sp, fontWeight = FontWeight.Medium, color = dzNavy)
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        // Actions
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
            DzButton(text = "🖨️ Çap et", onClick = onPrint, outlined = true)
            // Edit and delete buttons appear only when the item's own flags allow them.
            if (item.canEdit) DzButton(text = "Üýtgetmek", onClick = onEdit, secondary = true)
            if (item.canDelete) DzButton(text = "Pozmak", onClick = onDelete, danger = true)
        }
    }
}

/**
 * Fetches one page and merges it into the shared list. Reset mode replaces the contents starting
 * from page 1, and append mode adds the page the caller has already selected; state is reached
 * only through the passed lambdas.
 */
private suspend fun loadInvoices(
    repository: InvoicesRepository,
    setLoading: (Boolean) -> Unit, getPage: () -> Int, setPage: (Int) -> Unit, setLoadingMore: (Boolean) -> Unit,
    setError: (String?) -> Unit, search: String, invoices: SnapshotStateList<InvoiceItem>,
    setTotal: (Int) -> Unit, reset: Boolean
) {
    // A reset forces page 1 before getPage is read; an append relies on the caller having already
    // incremented it.
    if (reset) { setLoading(true); setPage(1) } else setLoadingMore(true)
    // Any earlier error is cleared so a retry starts from the loading state.
    setError(null)
    // Server-ýanly gözleg
    repository.getInvoices(getPage(), search = search).onSuccess { resp ->
        if (reset) invoices.clear()
        // Items whose id is already present are skipped. For example, if page 2 repeats an id
        // shown on page 1, that row is dropped. Each check scans the whole current list.
        invoices.addAll(resp.items.filter { n -> invoices.none { it.id == n.id } })
        // The total is refreshed from every successful page, so the paging limit follows the
        // server's latest count.
        setTotal(resp.total)
    }.onFailure {
        // A failed reset shows the full-screen error. A failed append rolls the page back so the
        // next near-end attempt asks for the same page again, and reports the error as a message
        // instead.
        if (reset) setError(it.message ?: "Fakturalar ýüklenmedi")
        else { setPage(getPage() - 1); DzMessenger.error(it) }
    }
    // Both loading flags are cleared after success or failure, whichever mode ran.
    setLoading(false); setLoadingMore(false)
}

// Fakturanyň çap faýlyny ýükläp açýar.
internal fun printInvoice(scope: CoroutineScope, repository: InvoicesRepository, item: InvoiceItem) {
    // Uses the item's own printUrl when present, otherwise builds a default path from its id.
    val path = item.printUrl ?: "/Invoices/Print/${item.id}"
    scope.launch {
        // The progress message is shown before the download starts, because the download may take
        // a while.
        DzMessenger.show("Faktura taýýarlanýar...")
        repository.downloadPrint(path)
            .onSuccess { DzFiles.open(it) }
            .onFailure { DzMessenger.error(it) }
    }
}
