/*
 * Renders the parent's market screen. It shows a premium balance card with QR and transfer
 * actions, then a spending panel for the selected child, split into a premium tab and a D-coin
 * tab. All data comes from the shared ParentPortalStore. The screen asks the store for the
 * overview and vending data when it opens, and for spending again each time the selected child
 * changes. Local state runs the QR dialog, the transfer sheet and a pending operation id, so a
 * retried transfer for the same child and amount reuses its id. After a successful transfer, or
 * when the QR dialog closes, the screen asks the store to reload the affected data.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Toll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpAmount
import com.velsara.app.core.ui.portal.PpButton
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.parent.data.ParentChildSpendingItemDto
import com.velsara.app.feature.parent.data.ParentVendingSummaryDto

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

import kotlinx.coroutines.launch

@OptIn(ExperimentalUuidApi::class)
@Composable
fun ParentMarketScreen(store: ParentPortalStore) {
    // Keyed on Unit, so these two requests run once when the screen enters composition and are not
    // repeated on recomposition.
    LaunchedEffect(Unit) {
        store.ensureOverview()
        store.ensureVending()
    }
    val selectedChildId = store.selectedChildId
    // Re-keyed on the selected child, so switching tabs asks for that child's spending; a null
    // selection is passed through unchanged.
    LaunchedEffect(selectedChildId) {
        store.ensureSpending(selectedChildId)
    }

    // Only the tab choice uses rememberSaveable, so it survives configuration changes; the dialog,
    // sheet and transfer flags use remember and reset.
    var showDcoin by rememberSaveable { mutableStateOf(false) }
    var showQr by remember { mutableStateOf(false) }
    var showTransfer by remember { mutableStateOf(false) }
    var transferring by remember { mutableStateOf(false) }
    // Pairs a "childId:amount" key with the operation id of the last transfer that has not
    // succeeded; it is cleared only on success.
    var pendingTransferOperation by remember { mutableStateOf<Pair<String, String>?>(null) }
    val scope = rememberCoroutineScope()

    ParentScreenFrame(store) {
        item(key = "title") { MarketTitleItem() }
        item(key = "premium") {
            PremiumCard(
                dto = store.vending,
                showTransfer = store.children.isNotEmpty(),
                onQrClick = { showQr = true },
                onTransferClick = { showTransfer = true },
            )
        }
        val overview = store.overview
        when {
            // An error is shown only while no overview is loaded; once an overview exists, a later
            // overviewError does not replace it here.
            overview == null && store.overviewError != null -> {
                item(key = "error") { DzErrorState(store.overviewError!!, onRetry = store::reloadOverview) }
            }
            overview == null -> item(key = "loading") { MarketLoadingItem() }
            overview.children.isEmpty() -> item(key = "no-children") { MarketNoChildrenItem() }
            else -> {
                item(key = "children") {
                    ChildTabsPanel(
                        children = overview.children,
                        selectedId = selectedChildId,
                        onSelect = { store.selectedChildId = it },
                        showAll = false,
                    ) { ChildTabsExtra() }
                }
                item(key = "spending") {
                    // With no child selected, both lookups are null, so the panel shows the
                    // loading box rather than an error.
                    val spending = selectedChildId?.let(store.spending::get)
                    val spendingError = selectedChildId?.let(store.spendingErrors::get)
                    FolderTabs(
                        count = 2,
                        selectedIndex = if (showDcoin) 1 else 0,
                        onSelect = { showDcoin = it == 1 },
                        tabMinHeight = 64.dp,
                        tab = {
                            val premium = it == 0
                            Icon(
                                imageVector = if (premium) Icons.Outlined.AccountBalanceWallet else Icons.Outlined.Toll,
                                contentDescription = null,
                                modifier = Modifier.size(22.dp),
                                tint = if (premium) Pp.indigo else Pp.amberIcon,
                            )
                            Column {
                                Text(
                                    text = if (premium) L.premiumBalance else L.navDcoin,
                                    color = Pp.textSoft,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Text(
                                    text = when {
                                        // The placeholder stays until this child's spending
                                        // arrives, for both tabs.
                                        spending == null -> "…"
                                        premium -> "${DzNum.money(spending.premiumBalanceTmt)} TMT"
                                        else -> "${spending.coins} DC"
                                    },
                                    color = if (premium) Pp.indigo else Pp.amber,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    maxLines = 1,
                                )
                            }
                        },
                    ) {
                        when {
                            // The non-null assertion holds because spendingError can only be
                            // non-null when selectedChildId is non-null, since the let above
                            // returns null otherwise.
                            spending == null && spendingError != null -> DzErrorState(spendingError, onRetry = { store.reloadSpending(selectedChildId!!) })
                            spending == null -> Box(modifier = Modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.TopStart) { DzLoadingBox(text = L.loading) }
                            else -> {
                                // Items whose source is exactly "dcoin" go to the D-coin tab;
                                // every other source, including unexpected ones, lands on the
                                // premium tab.
                                val rows = spending.items.filter { (it.source == "dcoin") == showDcoin }
                                if (rows.isEmpty()) PpNote(L.noPurchasesYet)
                                else rows.forEach { SpendingRow(it) }
                            }
                        }
                    }
                }
            }
        }
    }

    if (showQr) {
        // Falls back to 0.0 while the vending summary is not loaded yet.
        val premium = store.vending?.premiumBalanceTmt ?: 0.0
        // Dismissing the dialog reloads vending, so the card's balance and history are fetched
        // anew.
        ParentVendingQrDialog(
            repo = store.repository,
            premiumTmt = premium,
            onDismiss = {
                showQr = false
                store.reloadVending()
            },
        )
    }

    val children = store.children
    // The sheet needs at least one child. If the list empties while the sheet is open, the sheet
    // disappears but showTransfer stays true and it returns when children reappear.
    if (showTransfer && children.isNotEmpty()) {
        ParentPremiumTransferSheet(
            children = children,
            defaultChildId = selectedChildId,
            balance = store.vending?.premiumBalanceTmt ?: 0.0,
            submitting = transferring,
            onDismiss = { showTransfer = false },
            onSubmit = { childId, amount, onError ->
                if (!transferring) {
                    // The flag and the guard above drop further submits while a request is in
                    // flight.
                    transferring = true
                    // The amount is formatted with DzNum.money, so two amounts that format
                    // identically count as the same transfer for the same child.
                    val key = "$childId:${DzNum.money(amount)}"
                    // A retry of the same child and amount keeps its operation id.
                    val operationId = pendingTransferOperation?.takeIf { it.first == key }?.second ?: newOperationId()
                    // Stored before the request starts, so a failed attempt leaves the id in place
                    // for the next retry with the same key.
                    pendingTransferOperation = key to operationId
                    scope.launch {
                        // On success the pending id is dropped, the sheet closes, and overview and
                        // vending reload. On failure the sheet stays open and receives the message
                        // through onError, with a fallback text when the exception has no message.
                        runCatching { store.repository.transferPremium(childId, amount, operationId) }.fold(
                            onSuccess = {
                                pendingTransferOperation = null
                                showTransfer = false
                                store.reloadOverview()
                                store.reloadVending()
                            },
                            onFailure = { onError(it.message ?: "Transfer failed") },
                        )
                        // Runs after either branch, which re-enables submitting.
                        transferring = false
                    }
                }
            },
        )
    }
}

/**
 * Draws the indigo premium card: a title and subtitle, the balance (or a placeholder while dto is
 * null), a QR button, an optional transfer button, and up to three recent history entries.
 */
@Composable
private fun PremiumCard(
    dto: ParentVendingSummaryDto?,
    showTransfer: Boolean,
    onQrClick: () -> Unit,
    onTransferClick: () -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Pp.indigoBg)
            .border(1.dp, Pp.indigoLine, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column {
            Text(L.premiumTitle, color = Pp.indigo, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(
                L.premiumSubtitle,
                modifier = Modifier.padding(top = 4.dp),
                color = Pp.indigoSoft,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
        // Shows "… TMT" until the vending summary loads, then the formatted premiumBalanceTmt.
        Text(
            if (dto == null) "… TMT" else "${DzNum.money(dto.premiumBalanceTmt)} TMT",
            color = Pp.indigo,
            fontSize = 32.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PpButton(
                text = L.qrCodeShort,
                onClick = onQrClick,
                modifier = Modifier.weight(1f),
                height = 48.dp,
                icon = Icons.Outlined.QrCode2,
            )
            // Without children the transfer button is omitted and the QR button takes the full row
            // width through its weight.
            if (showTransfer) {
                PpButton(
                    text = L.transferShort,
                    onClick = onTransferClick,
                    modifier = Modifier.weight(1f),
                    color = Pp.indigo,
                    height = 48.dp,
                    icon = Icons.AutoMirrored.Outlined.Send,
                )
            }
        }
        // Takes the first three entries in the order the DTO lists them; with a null dto or an
        // empty history, the divider and heading are skipped too.
        val history = dto?.history.orEmpty().take(3)
        if (history.isNotEmpty()) {
            HorizontalDivider(color = Pp.indigoLine)
            Text(L.premiumHistory, color = Pp.indigoSoft, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            history.forEach { item ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        // Uses the item's known() name when present; otherwise it shows the label
                        // L.premiumType builds from the entry's type.
                        Text(
                            item.item.known() ?: L.premiumType(item.type),
                            color = Pp.text,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(DzDates.toDmyTime(item.at), color = Pp.muted, fontSize = 11.sp)
                    }
                    // The sign and colour both follow isIncome: a plus sign in teal for income, a
                    // minus sign in red otherwise.
                    Text(
                        "${if (item.isIncome) "+" else "−"}${DzNum.money(item.amountTmt)} TMT",
                        color = if (item.isIncome) Pp.teal else Pp.red,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Renders one spending entry as a card. A source of "dcoin" switches the amount to DzNum.fmt and
 * the fallback type label to "dcoin_purchase"; every other source uses money formatting and the
 * entry's own type.
 */
@Composable
private fun SpendingRow(dto: ParentChildSpendingItemDto) {
    val dcoin = dto.source == "dcoin"
    val amount = if (dcoin) DzNum.fmt(dto.amount) else DzNum.money(dto.amount)
    PpCard(padding = PaddingValues(16.dp, 14.dp), gap = 0.dp) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(DzDates.toDmyTime(dto.at), color = Pp.muted, fontSize = 13.sp)
                Text(
                    dto.item.known() ?: L.premiumType(if (dcoin) "dcoin_purchase" else dto.type),
                    color = Pp.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Joins the source label with the machine label when machineId.known() is
                // non-null. For example, it gives "Premium" alone, or "Premium · " followed by the
                // machine label, a colon and the id.
                Text(
                    listOf(
                        if (dcoin) "D-coin" else "Premium",
                        dto.machineId.known()?.let { "${L.machineLabel}: $it" }
                    ).filterNotNull().joinToString(" · "),
                    color = Pp.muted,
                    fontSize = 13.sp,
                )
            }
            // The currency comes from the entry itself, so D-coin and premium rows can show
            // different units.
            PpAmount("${if (dto.isIncome) "+" else "−"}$amount ${dto.currency}", positive = dto.isIncome)
        }
    }
}

/**
 * Creates a fresh random UUID string, used only when a transfer's child-and-amount key differs
 * from the pending one.
 */
@OptIn(ExperimentalUuidApi::class)
private fun newOperationId(): String = Uuid.random().toString()
