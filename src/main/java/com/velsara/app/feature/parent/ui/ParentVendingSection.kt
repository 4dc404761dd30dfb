/*
 * Renders the parent's premium (TMT) wallet in Compose: a balance card with recent history, a
 * dialog showing a vending QR code, a transfer sheet, and a child's spending summary and item
 * cards. Actions leave these views only through callbacks, so the caller hosts the dialog and the
 * sheet and performs the transfer. The transfer sheet checks the amount, asks for confirmation,
 * and then passes the child id and the amount rounded to cents to onSend. Through onSend's
 * callback, the caller can send back an error message, which the sheet shows at its top. The QR
 * dialog keeps a LiveQr state holder and hands it to loadQr.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDecimalInput
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzQrCodeImage
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzOrange
import com.velsara.app.core.ui.theme.dzRedBg
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.core.util.LiveQr
import com.velsara.app.feature.parent.data.ParentChildSpendingDto
import com.velsara.app.feature.parent.data.ParentChildSpendingItemDto
import com.velsara.app.feature.parent.data.ParentChildSummaryDto
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ParentPremiumHistoryItemDto
import com.velsara.app.feature.parent.data.ParentVendingSummaryDto

import kotlin.math.abs

/**
 * Largest amount allowed in one transfer. parseAmount accepts exactly 10000.0 and rejects
 * 10000.01.
 */
private const val MAX_TRANSFER_TMT = 10000.0

private val PremiumIndigo = Color(0xFF4338CA)
private val PremiumBg = Color(0xFFEEF2FF)
private val PremiumBorder = Color(0xFFC7D2FE)
private val IncomeGreen = Color(0xFF047857)
private val IncomeBg = Color(0xFFECFDF5)
private val SpendRed = Color(0xFFB91C1C)

/**
 * A null dto shows a balance of 0.00 TMT and no history section. A null onTransfer hides the
 * transfer button. The subtitle defaults to the localized premium subtitle.
 */
@Composable
fun ParentPremiumCard(
    dto: ParentVendingSummaryDto?,
    onShowQr: () -> Unit,
    onTransfer: (() -> Unit)?,
    subtitle: String = L.premiumSubtitle
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = PremiumBg,
        border = BorderStroke(1.dp, PremiumBorder)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.AccountBalanceWallet,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = PremiumIndigo
                )
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        L.premiumTitle,
                        color = dzNavy,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(subtitle, color = dzMuted, fontSize = 11.sp)
                }
            }
            Text(
                "${DzNum.money(dto?.premiumBalanceTmt ?: 0.0)} TMT",
                color = PremiumIndigo,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DzButton(
                    text = L.showQr,
                    onClick = onShowQr,
                    leadingIcon = Icons.Default.QrCode2,
                    modifier = Modifier.weight(1f)
                )
                // Both buttons use weight 1f, so when this button is left out the QR button fills
                // the whole row.
                if (onTransfer != null) {
                    DzButton(
                        text = L.transferPremium,
                        onClick = onTransfer,
                        leadingIcon = Icons.AutoMirrored.Filled.Send,
                        modifier = Modifier.weight(1f),
                        outlined = true
                    )
                }
            }
            // Shows the first three entries in the order the DTO gives them. A null dto or empty
            // history skips the divider and the heading.
            val history = dto?.history.orEmpty().take(3)
            if (history.isNotEmpty()) {
                HorizontalDivider(color = PremiumBorder)
                Text(
                    L.premiumHistory,
                    color = dzMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
                history.forEach { PremiumHistoryRow(it) }
            }
        }
    }
}

/**
 * A null or blank item name falls back to L.premiumType(dto.type). Only isIncome picks the sign
 * and colour, not the sign of amountTmt. The minus is the Unicode minus sign, not a hyphen.
 */
@Composable
private fun PremiumHistoryRow(dto: ParentPremiumHistoryItemDto) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                text = dto.item?.takeIf { it.isNotBlank() } ?: L.premiumType(dto.type),
                color = dzNavy,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(DzDates.toDmyTime(dto.at), color = dzMuted, fontSize = 10.sp)
        }
        Text(
            text = "${if (dto.isIncome) "+" else "−"}${DzNum.money(dto.amountTmt)} TMT",
            color = if (dto.isIncome) IncomeGreen else SpendRed,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The shown balance comes from the caller and is never reloaded here. The staff flag is passed to
 * loadQr and also selects the hint text.
 */
@Composable
fun ParentVendingQrDialog(
    repository: ParentPortalRepository,
    balance: Double,
    onDismiss: () -> Unit,
    staff: Boolean = false
) {
    // The state holder is remembered so loadQr can write new LiveQr values into it and trigger
    // recomposition. It starts fresh each time the dialog enters composition.
    val liveQr = remember { mutableStateOf(LiveQr()) }
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(lifecycleOwner) {
        // repeatOnLifecycle starts loadQr each time the owner reaches STARTED and cancels it when
        // the owner drops below STARTED. Loading therefore stops while the screen is in the
        // background and starts again on return. Keying the effect on lifecycleOwner restarts it
        // if the owner changes.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ParentVendingQrKeeper(staff, repository, liveQr).keep()
        }
    }
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        L.parentQrTitle,
                        color = dzNavy,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                }
                // Priority is code, then error, then loading. A loaded code hides any error. The
                // 250.dp box keeps the loading view the same size as the QR image.
                val code = liveQr.value.code
                val error = liveQr.value.error
                when {
                    code != null -> DzQrCodeImage(code, size = 250.dp)
                    error != null -> DzAlert(error, AlertType.ERROR)
                    else -> Box(Modifier.size(250.dp)) { DzLoadingBox(text = L.loading) }
                }
                Text(
                    "${DzNum.money(balance)} TMT",
                    color = PremiumIndigo,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    if (staff) L.staffQrHint else L.parentQrHint,
                    color = dzMuted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
                // The countdown comes from the same LiveQr snapshot and appears only while a code
                // is shown.
                if (code != null) DzChip(L.qrRefreshIn(liveQr.value.secondsLeft), dzNavy)
            }
        }
    }
}

/**
 * The first selection is the child whose id matches selectedChildId, else the first child, else
 * null. The remember has no key, so later changes to children or selectedChildId do not reset it.
 * Sending takes two steps: the sheet's confirm only validates and stores confirmAmount, and the
 * confirm dialog below performs the send.
 */
@Composable
fun ParentPremiumTransferSheet(
    children: List<ParentChildSummaryDto>,
    selectedChildId: Int?,
    balance: Double,
    loading: Boolean,
    onDismiss: () -> Unit,
    onSend: (Int, Double, (String) -> Unit) -> Unit
) {
    var selected by remember {
        mutableStateOf(children.firstOrNull { it.id == selectedChildId } ?: children.firstOrNull())
    }
    var amountText by remember { mutableStateOf("") }
    var formError by remember { mutableStateOf<String?>(null) }
    var confirmAmount by remember { mutableStateOf<Double?>(null) }

    // Accepts positive amounts up to the limit with at most two decimals, rounded to cents.
    fun parseAmount(): Double? {
        // Text that DzNum.parse cannot read yields null, which onConfirm turns into the
        // invalid-amount error.
        val normalized = DzNum.parse(amountText) ?: return null
        val cents = kotlin.math.round(normalized * 100.0)
        // Zero, negative amounts and amounts over MAX_TRANSFER_TMT are rejected here.
        if (!(normalized > 0.0 && normalized <= MAX_TRANSFER_TMT)) return null
        // Rejects more than two decimals while allowing floating-point error. For example, 12.345
        // gives 1234.5 against 1235, a difference of 0.5, so it is rejected. 0.29 gives
        // 28.999999999999996 against 29, a difference of about 4e-15, so it is accepted and 0.29
        // is returned.
        if (!(abs(normalized * 100.0 - cents) < 0.000001)) return null
        return cents / 100.0
    }

    // Confirming here never calls onSend. A valid amount only sets confirmAmount, which opens the
    // confirmation dialog.
    DzFormSheet(
        title = L.transferPremiumTitle,
        onDismiss = onDismiss,
        confirmText = L.transferSend,
        onConfirm = {
            val amount = parseAmount()
            if (amount == null) {
                formError = L.transferInvalidAmount
            } else {
                formError = null
                confirmAmount = amount
            }
        },
        loading = loading,
        enabled = selected != null && amountText.isNotBlank(),
        cancelText = L.cancel
    ) {
        // A blank message, including one from onSend's callback, shows no alert.
        formError?.takeIf { it.isNotBlank() }?.let { DzAlert(it, AlertType.ERROR) }
        // Picking another child clears any error shown.
        DzSelect(
            label = L.transferChild,
            options = children,
            selected = selected,
            onSelect = {
                selected = it
                formError = null
            },
            itemLabel = { it.fullName },
            required = true
        )
        // Each edit clears the error, so a stale message never stays beside new input.
        DzDecimalInput(
            label = L.transferAmount,
            value = amountText,
            onChange = {
                amountText = it
                formError = null
            },
            required = true
        )
        Text(
            "${L.premiumBalance}: ${DzNum.money(balance)} TMT",
            color = dzMuted,
            fontSize = 12.sp
        )
    }
    // Local copies let the delegated state values smart-cast to non-null for the dialog.
    val amount = confirmAmount
    val child = selected
    if (amount != null && child != null) {
        // onConfirm clears confirmAmount before calling onSend, so the dialog closes right away.
        // Any error the caller reports goes into formError and shows in the sheet. Dismissing only
        // clears the amount, which returns to the sheet with the input kept.
        DzConfirmDialog(
            title = L.transferPremiumTitle,
            message = L.transferConfirm(child.fullName, DzNum.money(amount)),
            confirmText = L.transferSend,
            cancelText = L.cancel,
            onConfirm = {
                confirmAmount = null
                onSend(child.id, amount) { formError = it }
            },
            onDismiss = { confirmAmount = null },
            destructive = false
        )
    }
}

@Composable
fun ParentSpendingSummary(
    spending: ParentChildSpendingDto,
    onTransfer: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Shows two tiles: the premium balance as money in TMT, and coins as a raw value with the
        // DC suffix.
        DzKpiGrid(
            items = listOf(
                Triple(L.premiumBalance, "${DzNum.money(spending.premiumBalanceTmt)} TMT", PremiumIndigo),
                Triple(L.availableDcoin, "${spending.coins} DC", dzOrange)
            )
        )
        DzButton(
            L.transferPremium,
            onTransfer,
            modifier = Modifier.fillMaxWidth(),
            outlined = true,
            leadingIcon = Icons.AutoMirrored.Filled.Send
        )
    }
}

@Composable
fun ParentSpendingItemCard(item: ParentChildSpendingItemDto) {
    // Only the exact source "dcoin" counts as Dcoin. Every other source, including null, is shown
    // as Premium.
    val isDcoin = item.source == "dcoin"
    // Dcoin amounts use DzNum.fmt and premium amounts use DzNum.money. The currency label comes
    // from item.currency in both cases.
    val amount = if (isDcoin) DzNum.fmt(item.amount) else DzNum.money(item.amount)
    DzCard {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(DzDates.toDmyTime(item.at), color = dzMuted, fontSize = 11.sp)
                // For Dcoin items without a name, the fallback label is always the
                // "dcoin_purchase" type, whatever item.type says.
                Text(
                    item.item?.takeIf { it.isNotBlank() } ?: L.premiumType(if (isDcoin) "dcoin_purchase" else item.type),
                    color = dzNavy,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            DzChip(
                "${if (item.isIncome) "+" else "−"}$amount ${item.currency}",
                if (item.isIncome) IncomeGreen else SpendRed,
                background = if (item.isIncome) IncomeBg else dzRedBg
            )
        }
        Spacer(Modifier.height(4.dp))
        // The footer joins the kind and, when machineId is not blank, a machine label, separated
        // by a middle dot. For example: "Premium · <machine label>: A12".
        Text(
            buildList {
                add(if (isDcoin) "Dcoin" else "Premium")
                item.machineId?.takeIf { it.isNotBlank() }?.let { add("${L.machineLabel}: $it") }
            }.joinToString(" · "),
            color = dzMuted,
            fontSize = 11.sp
        )
    }
}
