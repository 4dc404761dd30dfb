/*
 * Loads either an existing invoice, when `id` is given, or starting data for a new invoice for a
 * class student, and copies it into editable term fields. It then sends an update or a create
 * request that carries those terms and any locally queued payments. A `reloadKey` counter drives
 * the loading effect, and `resetForm` decides whether a reload overwrites the fields. Admin
 * actions go through a single `confirm` state. Each one is shown in a confirmation dialog first
 * and then run in the screen's coroutine scope with the state objects it needs.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzDecimalInput
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzInfoRow
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.invoices.data.ClassStudentInvoiceInit
import com.velsara.app.feature.invoices.data.CreateInvoiceForClassRequest
import com.velsara.app.feature.invoices.data.DepositPreview
import com.velsara.app.feature.invoices.data.InvoiceDetailDto
import com.velsara.app.feature.invoices.data.InvoicesRepository
import com.velsara.app.feature.invoices.data.NewPaymentDto
import com.velsara.app.feature.invoices.data.PaymentTypes
import com.velsara.app.feature.invoices.data.UpdateInvoiceRequest
import kotlinx.coroutines.launch

/**
 * Faktura: [id] bar bolsa bar bolan fakturany (şertler, tölegler, tamamlamak, depozit), ýogsa
 * [classStudentId] okuwçynyň synpdaky ýeri üçin täze fakturany döredýär.
 */
@Composable
fun InvoiceEditScreen(id: Int?, classStudentId: Int?, repository: InvoicesRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Kept as a `MutableState` object rather than a delegated var, so it can be handed to the
    // action helpers in the confirm dialog, which bump it to trigger a reload.
    val reloadKey = remember { mutableStateOf(0) }
    var invoice by remember { mutableStateOf<InvoiceDetailDto?>(null) }
    var init by remember { mutableStateOf<ClassStudentInvoiceInit?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    // Starts true, so the first successful load fills the form. It is set true again only after a
    // successful update. Reloads caused by payment deletion, completion or deposit actions
    // therefore keep unsaved edits and queued payments.
    var resetForm by remember { mutableStateOf(true) }

    var title by remember { mutableStateOf("") }
    var itemName by remember { mutableStateOf("") }
    var priceText by remember { mutableStateOf("") }
    var taxName1 by remember { mutableStateOf("") }
    var taxRate1 by remember { mutableStateOf("") }
    var taxName2 by remember { mutableStateOf("") }
    var taxRate2 by remember { mutableStateOf("") }
    // Payments queued on screen but not yet sent. Every save includes them, and they are cleared
    // only by a reload while `resetForm` is true.
    val newPayments = remember { mutableStateListOf<NewPaymentDto>() }
    var amountText by remember { mutableStateOf("") }
    var paymentType by remember { mutableStateOf(PaymentTypes.CASH) }
    var note by remember { mutableStateOf("") }

    var confirm by remember { mutableStateOf<InvConfirm?>(null) }
    // These state objects, not their values, are passed to the deposit helper, which reads the
    // chosen range at confirm time.
    val depositStart = remember { mutableStateOf("") }
    val depositEnd = remember { mutableStateOf("") }
    // Starts at 0 and is updated from each loaded invoice's deposit; the cashback helper uses it.
    val depositId = remember { mutableStateOf(0) }
    var preview by remember { mutableStateOf<DepositPreview?>(null) }

    // Each reload (after a save, payment delete, completion or deposit change) fetches the invoice again.
    LaunchedEffect(reloadKey.value) {
        // Clearing the error first lets a retry fall back to the loading box, or to the form if
        // data is already held.
        error = null
        // `id` wins when both ids are given. When both are null, nothing is fetched and the
        // loading box stays on screen.
        if (id != null) {
            repository.getInvoice(id).onSuccess {
                // A fresh load drops any earlier deposit preview, so an old figure is never shown
                // against new invoice data.
                invoice = it; depositId.value = it.deposit.id; preview = null
                if (resetForm) {
                    newPayments.clear(); resetForm = false
                    title = it.title; itemName = it.itemName; priceText = DzNum.fmt(it.priceBeforeTax)
                    taxName1 = it.taxName1; taxRate1 = DzNum.fmt(it.taxRate1); taxName2 = it.taxName2; taxRate2 = DzNum.fmt(it.taxRate2)
                }
            }.onFailure { error = it.message ?: "Faktura ýüklenmedi" }
        } else if (classStudentId != null) {
            // Unlike the invoice path, the init path refills the fields on every successful load,
            // whatever `resetForm` is.
            repository.getClassStudentInit(classStudentId).onSuccess {
                init = it
                // The item name falls back to the subject name, then to empty text.
                title = it.defaultTitle.orEmpty(); itemName = it.defaultItemName ?: it.subjectName.orEmpty()
                priceText = DzNum.fmt(it.calculatedPrice)
            }.onFailure { error = it.message ?: "Maglumat ýüklenmedi" }
        }
    }

    val inv = invoice
    // With no loaded invoice (create mode), the terms are editable.
    val canEditTerms = inv?.canEditTerms ?: true
    // Text that cannot be parsed counts as 0.0, which keeps the save button disabled.
    val price = DzNum.parse(priceText) ?: 0.0
    // `paid` counts only saved payments and `pending` only queued ones. The remaining amount shown
    // below uses `paid` alone, e.g. total 500 and paid 200 shows 300.
    val paid = inv?.payments?.sumOf { it.amount } ?: 0.0
    val pending = newPayments.sumOf { it.amount }
    // Taken from the invoice, else from the init data. It only decides whether the deposit payment
    // type is offered.
    val deposit = inv?.deposit ?: init?.deposit

    // Unparsable tax rates are sent as 0.0. `saving` is set before the launch, so the button shows
    // loading at once.
    fun save() {
        val r1 = DzNum.parse(taxRate1) ?: 0.0
        val r2 = DzNum.parse(taxRate2) ?: 0.0
        saving = true
        scope.launch {
            if (id != null) {
                // `toList()` sends a snapshot of the queued payments. On success, `resetForm` and
                // the reload make the fields refill from the server and clear the queue.
                repository.updateInvoice(id, UpdateInvoiceRequest(title, itemName, price, taxName1, r1, taxName2, r2, newPayments.toList()))
                    .onSuccess { DzMessenger.show("Faktura ýatda saklandy"); resetForm = true; reloadKey.value++ }
                    .onFailure { DzMessenger.error(it) }
            } else if (classStudentId != null) {
                // A created invoice leaves the screen through `onBack` instead of reloading.
                repository.createForClassStudent(classStudentId, CreateInvoiceForClassRequest(title, itemName, price, taxName1, r1, taxName2, r2, newPayments.toList()))
                    .onSuccess { DzMessenger.show("Faktura döredildi"); onBack() }
                    .onFailure { DzMessenger.error(it) }
            }
            // Runs after either outcome, so the button is usable again after a failure.
            saving = false
        }
    }

    Scaffold(
        topBar = {
            DzTopBar(
                if (id != null) "Faktura #${inv?.invoiceId ?: id}" else "Täze faktura",
                subtitle = inv?.clientName ?: init?.clientName,
                onBack = onBack,
            )
        }
    ) { padding ->
        when {
            // An error takes priority over loaded data, so a failed reload hides a form that was
            // shown before. Retry bumps `reloadKey`.
            error != null -> DzErrorState(error!!, Modifier.padding(padding), onRetry = { reloadKey.value++ })
            // The loading box shows until either an invoice or init data exists.
            inv == null && init == null -> DzLoadingBox()
            else -> Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                DzCard(title = "Umumy") {
                    DzInfoRow("Müşderi", inv?.clientName ?: init?.clientName)
                    // Falls back to the item name when neither source has a class name.
                    DzInfoRow("Synp", inv?.className ?: init?.className ?: inv?.itemName)
                    DzInfoRow("Möhleti", "${inv?.startDate ?: init?.startDate ?: "—"} — ${inv?.endDate ?: init?.endDate ?: "—"}")
                    if (inv != null) {
                        // A blank status text falls back to the raw status value.
                        DzInfoRow("Ýagdaýy", inv.statusText.ifBlank { inv.status })
                        DzInfoRow("Jemi", "${DzNum.fmt(inv.total)} TMT")
                        DzInfoRow("Tölenen", "${DzNum.fmt(paid)} TMT")
                        // Floored at zero, e.g. total 300 with 350 paid shows 0.
                        DzInfoRow("Galan", "${DzNum.fmt(maxOf(0.0, inv.total - paid))} TMT")
                    } else init?.let { DzInfoRow("Esasy baha", "${DzNum.fmt(it.basePrice)} TMT") }
                }
                DzCard(title = "Şertler") {
                    DzInput(title, { title = it }, "Ady", required = true, enabled = canEditTerms)
                    DzInput(itemName, { itemName = it }, "Haryt / hyzmat", enabled = canEditTerms)
                    // This input gets no enabled flag, so edits to locked terms are dropped in the
                    // callback instead. The same applies to both tax rate fields.
                    DzDecimalInput("Bahasy (salgytsyz)", priceText, { if (canEditTerms) priceText = it }, required = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DzInput(taxName1, { taxName1 = it }, "Salgyt 1", modifier = Modifier.weight(1f), enabled = canEditTerms)
                        DzDecimalInput("%", taxRate1, { if (canEditTerms) taxRate1 = it }, modifier = Modifier.weight(1f))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DzInput(taxName2, { taxName2 = it }, "Salgyt 2", modifier = Modifier.weight(1f), enabled = canEditTerms)
                        DzDecimalInput("%", taxRate2, { if (canEditTerms) taxRate2 = it }, modifier = Modifier.weight(1f))
                    }
                }
                DzCard(title = "Tölegler") {
                    // The list index is stored with the payment in the confirm state for the
                    // delete helper.
                    inv?.payments?.forEachIndexed { i, p ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("${DzNum.fmt(p.amount)} TMT · ${p.paymentTypeName ?: PaymentTypes.name(p.paymentType)}", fontSize = 14.sp, color = dzNavy)
                                Text(listOfNotNull(p.crDateTime?.take(10), p.note).joinToString(" · "), fontSize = 12.sp, color = dzMuted)
                            }
                            // Only payments flagged `canDelete` get a button, and it opens a
                            // confirmation instead of deleting directly.
                            if (p.canDelete) TextButton({ confirm = InvConfirm.DeletePayment(i, p) }) { Icon(Icons.Default.Delete, "Tölegi pozmak", tint = dzRed) }
                        }
                    }
                    newPayments.forEachIndexed { i, p ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("+ ${DzNum.fmt(p.amount)} TMT · ${PaymentTypes.name(p.paymentType)}", Modifier.weight(1f), fontSize = 14.sp, color = dzNavy)
                            // Queued payments were never sent, so removing one needs no
                            // confirmation or request.
                            TextButton({ newPayments.removeAt(i) }) { Icon(Icons.Default.Delete, null, tint = dzRed) }
                        }
                    }
                    // When neither source says otherwise, adding payments is allowed.
                    if (inv?.canTransact ?: init?.canTransact ?: true) {
                        // The deposit type is offered only while some deposit remains. For
                        // example, a remaining amount of 0 leaves just the selectable types.
                        val types = PaymentTypes.selectable + if ((deposit?.remainingAmount ?: 0.0) > 0) listOf(PaymentTypes.DEPOSIT to PaymentTypes.name(PaymentTypes.DEPOSIT)) else emptyList()
                        DzDecimalInput("Töleg (TMT)", amountText, { amountText = it })
                        // The shown selection is the option whose key equals `paymentType`. If
                        // none matches, nothing is shown selected while `paymentType` keeps its
                        // value.
                        DzSelect("Töleg görnüşi", types, types.firstOrNull { it.first == paymentType }, { paymentType = it.first }, optionLabel = { it.second })
                        DzInput(note, { note = it }, "Bellik")
                        DzButton("Töleg goş", {
                            // An empty, unparsable, zero or negative amount only shows a message.
                            // A valid one is queued, and the amount and note fields are cleared
                            // while the chosen type stays.
                            val amount = DzNum.parse(amountText) ?: 0.0
                            if (amount <= 0) DzMessenger.show("Töleg mukdaryny giriziň")
                            else { newPayments.add(NewPaymentDto(amount, paymentType, note)); amountText = ""; note = "" }
                        }, outlined = true)
                    }
                    // Shown only while something is queued.
                    if (pending > 0) Text("Täze tölegler: ${DzNum.fmt(pending)} TMT", fontSize = 12.sp, color = dzMuted)
                }
                // Requires a non-blank title and a positive price; tax rates and payments are not
                // checked here.
                DzButton(if (id != null) "Ýatda sakla" else "Faktura döret", { save() }, Modifier.fillMaxWidth(),
                    enabled = title.isNotBlank() && price > 0, loading = saving)

                // Admin tools need a loaded invoice, which exists only when `id` is non-null.
                if (inv != null && inv.canAdmin) {
                    DzCard(title = "Dolandyryş") {
                        // A status of exactly "Paid" switches the button to marking the invoice
                        // not completed.
                        if (inv.status == "Paid") DzButton("Tamamlanmadyk diýip belle", { confirm = InvConfirm.SetNotCompleted }, outlined = true)
                        else DzButton("Tamamlandy diýip belle", { confirm = InvConfirm.SetCompleted }, secondary = true)
                    }
                    DzCard(title = "Depozit") {
                        DzInfoRow("Depozit", "${DzNum.fmt(inv.deposit.depositAmount)} TMT")
                        DzInfoRow("Ulanylan", "${DzNum.fmt(inv.deposit.usedAmount)} TMT")
                        DzInfoRow("Galan", "${DzNum.fmt(inv.deposit.remainingAmount)} TMT")
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            DzDatePicker("Başlangyç", depositStart.value, { depositStart.value = it }, Modifier.weight(1f))
                            DzDatePicker("Gutarýan", depositEnd.value, { depositEnd.value = it }, Modifier.weight(1f))
                        }
                        // Both the preview and the pass-to-deposit action need both dates filled
                        // in.
                        val rangeSet = depositStart.value.isNotBlank() && depositEnd.value.isNotBlank()
                        DzButton("Öňünden gör", {
                            scope.launch {
                                // The preview stays on screen until the next successful reload or
                                // a new preview. Changing the dates does not clear it.
                                repository.previewDeposit(inv.id, depositStart.value, depositEnd.value)
                                    .onSuccess { preview = it }.onFailure { DzMessenger.error(it) }
                            }
                        }, outlined = true, enabled = rangeSet)
                        preview?.let {
                            // A message from the server replaces the computed day and amount
                            // summary.
                            Text(
                                it.message ?: "${it.daysToRemove} / ${it.totalWorkingDays} iş güni (${it.excludedInRange} dynç güni) → ${DzNum.fmt(it.depositAmount)} TMT",
                                fontSize = 13.sp, color = dzNavy
                            )
                        }
                        // Only opens the confirmation; the range is read when the user confirms.
                        DzButton("Depozite geçir", { confirm = InvConfirm.PassToDeposit }, enabled = rangeSet)
                        // The cashback button appears only when the deposit is not disabled and
                        // money remains in it.
                        if (!inv.deposit.disabled && inv.deposit.remainingAmount > 0)
                            DzButton("Yzyna ber (${DzNum.fmt(inv.deposit.remainingAmount)} TMT)", { confirm = InvConfirm.Cashback }, danger = true)
                    }
                }
            }
        }
    }

    // Only one confirmation can be open, because every admin action shares this single state.
    confirm?.let { c ->
        val message = when (c) {
            is InvConfirm.DeletePayment -> "${DzNum.fmt(c.payment.amount)} TMT tölegi pozmak isleýärsiňizmi?"
            InvConfirm.SetCompleted -> "Fakturany tamamlandy diýip bellemek isleýärsiňizmi?"
            InvConfirm.SetNotCompleted -> "Fakturany tamamlanmadyk diýip bellemek isleýärsiňizmi?"
            InvConfirm.PassToDeposit -> "${depositStart.value} — ${depositEnd.value} aralygyň puluny depozite geçirmek isleýärsiňizmi?"
            InvConfirm.Cashback -> "Depozitde galan puly yzyna bermek isleýärsiňizmi?"
        }
        // Confirming clears `confirm` first, so the dialog closes before the action runs in the
        // coroutine scope.
        DzConfirmDialog(
            title = "Duýduryş",
            message = message,
            onConfirm = {
                confirm = null
                scope.launch {
                    // `c` was captured before `confirm` was cleared, so the chosen action is still
                    // known. These helpers are reachable only with a loaded invoice, so `id` is
                    // non-null here.
                    when (c) {
                        is InvConfirm.DeletePayment -> deletePaymentAndReload(repository, c, reloadKey)
                        InvConfirm.SetCompleted -> markInvoiceCompleted(repository, id, reloadKey)
                        InvConfirm.SetNotCompleted -> markInvoiceNotCompleted(repository, id, reloadKey)
                        InvConfirm.PassToDeposit -> passInvoiceToDeposit(repository, id, depositStart, depositEnd, reloadKey)
                        // Uses the deposit id from the most recently loaded invoice.
                        InvConfirm.Cashback -> cashbackDeposit(repository, depositId, reloadKey)
                    }
                }
            },
            onDismiss = { confirm = null },
        )
    }
}
