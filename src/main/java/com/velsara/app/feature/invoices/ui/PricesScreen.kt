/*
 * Shows a searchable, paged list of prices from InvoicesRepository, with a sheet to add or edit
 * one price and a confirm dialog to delete one. PricesScreen keeps the loaded rows, page number
 * and server total in remembered state. A LaunchedEffect keyed on the search text and a reload
 * counter restarts loading from page one, and OnNearEnd appends later pages. The edit, delete,
 * saving and reload states are handed to pricesItemContent, savePriceAction and
 * deletePriceAndReload as MutableState holders rather than plain values.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzDecimalInput
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.OnNearEnd
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.invoices.data.InvoicesRepository
import com.velsara.app.feature.invoices.data.PriceItem
import com.velsara.app.feature.invoices.data.SavePriceRequest
import com.velsara.app.feature.invoices.data.SubjectOption
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Bahalar sahypasy: ders ady boýunça gözleg,
 * goşmak/üýtgetmek dialogy (ders + baha + düşündiriş), pozmak (tassyklama).
 */
@Composable
fun PricesScreen(repository: InvoicesRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateListOf<PriceItem>() }
    var total by remember { mutableStateOf(0) }
    var page by remember { mutableStateOf(1) }
    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var search by remember { mutableStateOf("") }
    // Kept as a holder so it can be passed to deletePriceAndReload; reload is delegated to the
    // same state, so a change through either one reruns the load effect.
    val reloadKey = remember { mutableStateOf(0) }
    var reload by reloadKey

    // editTarget and deleteTarget are passed as holders to pricesItemContent; editing and deleting
    // read and write that same state, which opens the sheet or the dialog below.
    val editTarget = remember { mutableStateOf<PriceItem?>(null) }
    var editing by editTarget
    var creating by remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<PriceItem?>(null) }
    var deleting by deleteTarget

    /** Sahypany ilki we indiki sahypalary ýüklemek — gözleg boýunça täzeden bașlanýar. */
    suspend fun loadPrices(reset: Boolean) {
        if (reset) {
            loading = true
            page = 1
        }
        error = null
        val result = repository.getPrices(page = page, search = search)
        result.onSuccess { paged ->
            if (reset) items.clear()
            // Sanawda eýýäm bar bolan id-li elementler goşulmaýar.
            items.addAll(paged.items.filter { fresh -> items.none { it.id == fresh.id } })
            total = paged.total
        }
        // A failed first page shows the error view instead of the list. A failed later page rolls
        // the page back, so the next scroll retries it: if page 3 fails, page returns to 2 and the
        // next near-end request asks for 3 again.
        result.onFailure {
            if (reset) {
                error = it.message ?: "Nyrhlar ýüklenmedi"
            } else {
                page -= 1
                DzMessenger.error(it)
            }
        }
        // Cleared on both success and failure; for a next-page load it is already false.
        loading = false
    }

    // Every change of search or reload cancels the running block, so typing waits until 400 ms
    // pass without a keystroke. An empty search, whether at first load or after clearing, loads at
    // once.
    LaunchedEffect(search, reload) {
        if (search.isNotEmpty()) delay(400)
        loadPrices(reset = true)
    }

    val listState = rememberLazyListState()
    listState.OnNearEnd {
        // Runs only when no load is running and fewer rows are held than the total, e.g. 20 of 45
        // loaded fetches page 2.
        if (!loading && !loadingMore && items.size < total) {
            loadingMore = true
            page += 1
            scope.launch {
                try {
                    loadPrices(reset = false)
                } finally {
                    loadingMore = false
                }
            }
        }
    }

    Scaffold(
        topBar = {
            DzTopBar("Nyrhlar", subtitle = if (!loading) "Jemi: $total" else null, onBack = onBack) {
                // The export covers a copy of the rows loaded so far, not all total rows on the
                // server.
                val listAction = dzExcelAction(
                    scope,
                    "Nyrhlar",
                    "Nyrhlar",
                    items.toList()
                ) {
                    col("Ady") { it.name }
                    col("Düşündiriş") { it.description }
                    col("Bahasy (TMT)") { it.price }
                    col("Möçber") { it.quantity }
                }
                DzOverflowMenu(actions = listOf(listAction))
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { creating = true },
                containerColor = dzTeal,
                contentColor = Color.White
            ) { Icon(Icons.Default.Add, contentDescription = "Täze nyrh") }
        }
    ) { inner ->
        Column(
            modifier = Modifier.fillMaxSize().padding(inner),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            DzSearchField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = "Ders ady boýunça..."
            )
            // Order matters: a spinner during a reset hides any stale error or list, and the empty
            // state appears only after a successful load.
            when {
                loading -> DzLoadingBox()
                // Retry increases reload, which reruns the effect with reset = true.
                error != null -> DzErrorState(error!!, onRetry = { reload++ })
                items.isEmpty() -> DzEmptyState("Nyrh tapylmady", icon = Icons.Default.PriceChange)
                else -> LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keys rely on the id de-duplication in loadPrices.
                    items(items.size, key = { items[it].id }) { index ->
                        pricesItemContent(items, editTarget, deleteTarget).invoke(this, index)
                    }
                }
            }
        }
    }

    // Both callbacks clear both flags, so neither mode lingers. onSaved also increases reload so
    // the list is fetched again from page one.
    if (creating || editing != null) {
        PriceSheet(
            item = editing,
            repository = repository,
            onDismiss = { creating = false; editing = null },
            onSaved = { creating = false; editing = null; reload++ }
        )
    }

    // The dialog closes before the delete starts, and the captured target is what gets deleted.
    deleting?.let { target ->
        DzConfirmDialog(
            title = "Duýduryş",
            message = "\"${target.name}\" nyrhyny pozmak isleýärsiňizmi?",
            onConfirm = {
                deleting = null
                scope.launch { deletePriceAndReload(repository, target, reloadKey) }
            },
            onDismiss = { deleting = null }
        )
    }
}

/**
 * Goşmak (`item == null`) / üýtgetmek (`item != null`) dialogy: ders (subject),
 * baha we düşündiriş.
 */
@Composable
private fun PriceSheet(
    item: PriceItem?,
    repository: InvoicesRepository,
    onDismiss: () -> Unit,
    onSaved: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val editing = item != null
    val subjects = remember { mutableStateOf<List<SubjectOption>>(emptyList()) }
    // 0 means no subject is chosen, and canSave requires a positive id.
    var subjectId by remember { mutableStateOf(item?.subjectId ?: 0) }
    var priceText by remember { mutableStateOf(item?.let { DzNum.fmt(it.price) }.orEmpty()) }
    // A stored "—" is shown as an empty field, so that mark is not saved back as text.
    var description by remember { mutableStateOf(item?.description?.takeIf { it != "—" }.orEmpty()) }
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState

    LaunchedEffect(Unit) {
        // Subjects load once per sheet, using the item id when editing or 0 for a new price. A
        // failure leaves the list empty and only shows a message.
        repository.getPriceSubjects(item?.id ?: 0)
            .onSuccess { subjects.value = it }
            .onFailure { DzMessenger.error(it) }
    }

    // Text that cannot be parsed counts as 0.0. For example, "" or "abc" keeps Save disabled,
    // while "12.5" with a chosen subject enables it.
    val canSave = subjectId > 0 && (DzNum.parse(priceText) ?: 0.0) > 0.0

    DzFormSheet(
        title = if (editing) "Nyrhy üýtgetmek" else "Täze nyrh goşmak",
        onDismiss = onDismiss,
        onSave = {
            val request = SavePriceRequest(subjectId, price = DzNum.parse(priceText) ?: 0.0, description = description)
            saving = true
            scope.launch { savePriceAction(editing, repository, item, request, onSaved, savingState) }
        },
        saving = saving,
        canSave = canSave
    ) {
        // Stays null until subjects arrive or when the id is not in the list. In edit mode, the
        // placeholder then shows the item's own name.
        val selectedSubject = subjects.value.firstOrNull { it.id == subjectId }
        DzSelect(
            label = "Ders (Subject)",
            options = subjects.value,
            selected = selectedSubject,
            onSelect = { subjectId = it.id },
            optionLabel = { it.name },
            placeholder = if (editing) item!!.name else "Ders saýla",
            required = true,
            enabled = !editing
        )
        DzDecimalInput(label = "Bahasy (TMT)", value = priceText, onValueChange = { priceText = it }, required = true)
        DzInput(
            value = description,
            onValueChange = { description = it },
            label = "Düşündiriş",
            singleLine = false,
            minLines = 3
        )
    }
}
