/*
 * Renders the student market page: a premium QR card, then a two-tab folder that shows the premium
 * and D-coin balances above a purchase history list. Data comes from the store's profile and
 * vending loaders. Those loads start when the screen opens and again when studentId changes, and
 * pull-to-refresh calls refreshAll. The history block needs a loaded profile, while vending-based
 * values show an ellipsis until they arrive. PurchaseRow draws each history entry and formats it
 * by currency.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Toll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.PortalPremiumQrCard
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpAmount
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.PpScreenTitle
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.student.data.StudentVendingHistoryItemDto

@Composable
fun StudentMarketScreen(store: StudentPortalStore) {
    // Keyed on Unit, so this load request runs once each time the screen enters composition.
    LaunchedEffect(Unit) { store.profile.ensure() }
    val studentId = store.studentId
    // Vending is fetched only after studentId is non-null; keying on studentId re-runs the effect
    // when it becomes available or changes.
    LaunchedEffect(studentId) { if (studentId != null) store.vending.ensure() }
    // false selects the premium tab (index 0); rememberSaveable keeps the choice across
    // configuration changes.
    var dcSelected by rememberSaveable { mutableStateOf(false) }

    PortalFrame(isRefreshing = store.refreshing, onRefresh = store::refreshAll) {
        item(key = "title") { PpScreenTitle(L.navMarket) }

        // 1 · Premium QR
        item(key = "qr") {
            // The card shows only after the profile loads, but the amount reads vending
            // separately, so it can show "… TMT" until vending also loads.
            LoadableContent(store.profile, skeletonHeight = 300.dp) { p ->
                PortalPremiumQrCard(
                    title = L.myPremiumBalance,
                    subtitle = L.vendingQrHintShort,
                    balanceText = store.vending.value?.premium?.let { DzNum.money(it.balanceTmt) + " TMT" } ?: "… TMT",
                    idLabel = "ID: ${p.studentId.uppercase()}",
                    qrKey = p.id,
                    fetchQr = { store.repository.getDynamicQr(p.id).map { it.qr } },
                )
            }
        }

        // 2 · Balance + history
        item(key = "history") {
            // With no profile yet, the whole history item renders nothing rather than a skeleton.
            val p = store.profile.value ?: return@item
            FolderTabs(
                count = 2,
                selectedIndex = if (dcSelected) 1 else 0,
                onSelect = { dcSelected = it == 1 },
                tabMinHeight = 64.dp,
                tab = { index ->
                    val isPremium = index == 0
                    Icon(
                        imageVector = if (isPremium) {
                            Icons.Outlined.AccountBalanceWallet
                        } else {
                            Icons.Outlined.Toll
                        },
                        contentDescription = null,
                        tint = if (isPremium) Pp.indigo else Pp.amberIcon,
                        modifier = Modifier.size(22.dp),
                    )
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            if (isPremium) L.premiumBalance else L.navDcoin,
                            color = Pp.textSoft, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // Premium balance comes from vending and the D-coin balance from the
                        // profile, so the two tabs can fill in at different times.
                        val bal = if (isPremium) {
                            store.vending.value?.premium?.let { DzNum.money(it.balanceTmt) + " TMT" } ?: "…"
                        } else {
                            DzNum.fmt(p.studentDcoinBalance) + " DC"
                        }
                        Text(
                            bal, color = if (isPremium) Pp.indigo else Pp.amber,
                            fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1,
                        )
                    }
                },
            ) {
                LoadableContent(store.vending) { v ->
                    val items = if (dcSelected) {
                        // The D-coin tab keeps only DC expenses, in their given order. The premium
                        // tab merges the non-DC expenses with premiumHistory and sorts them newest
                        // first by comparing the `at` strings. Entries with a null `at` sort last.
                        v.expenses.filter { it.currency == "DC" }
                    } else {
                        (v.expenses.filter { it.currency != "DC" } + v.premiumHistory)
                            .sortedByDescending { it.at.orEmpty() }
                    }
                    // Both tabs share this empty state, so a filtered-out currency shows the same
                    // note as no history at all.
                    if (items.isEmpty()) {
                        PpNote(L.noPurchasesYet)
                    } else {
                        items.forEach { PurchaseRow(it) }
                    }
                }
            }
        }
    }
}

@Composable
fun PurchaseRow(h: StudentVendingHistoryItemDto) {
    // DC amounts go through DzNum.fmt and every other currency through DzNum.money, matching how
    // the tab balances above are formatted.
    val isDc = h.currency == "DC"
    val amt = if (isDc) DzNum.fmt(h.amount) else DzNum.money(h.amount)
    PpCard(padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(DzDates.toDmyTime(h.at), color = Pp.muted, fontSize = 13.sp)
                // When the item name is not usable, the title falls back to a label built from the
                // entry's type.
                Text(known(h.item) ?: L.premiumType(h.type),
                    color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The subtitle always has the currency label and adds the machine only when it is
                // usable, e.g. "Premium · <machineLabel>: <id>".
                Text(listOfNotNull(if (isDc) "D-coin" else "Premium",
                    known(h.machineId)?.let { "${L.machineLabel}: $it" }).joinToString(" · "),
                    color = Pp.muted, fontSize = 13.sp)
            }
            // The sign comes from isIncome, not from the amount's sign, so a stored amount is
            // shown as a magnitude with "+" or "−" prefixed.
            PpAmount(text = "${if (h.isIncome) "+" else "−"}$amt ${h.currency}", positive = h.isIncome)
        }
    }
}
