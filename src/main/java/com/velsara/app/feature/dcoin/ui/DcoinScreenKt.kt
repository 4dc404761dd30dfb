/*
 * Builds printable Dcoin balance tables for teachers and students. It also provides the Compose
 * form sections for transfers, deposit setup and distribution, plus the click handlers that start
 * the matching repository work. The composables only read and write MutableState objects owned by
 * the caller, so whichever screen hoists those states controls what each field shows. Preview
 * states are filled elsewhere and only rendered here. Each click helper first sets a dialog or
 * progress flag synchronously, then launches a coroutine on the given scope and hands the same
 * state objects, including the dialog and reload key, to initializeDeposits or distributeDcoin.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.files.DzPrint
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DcoinStudent
import com.velsara.app.feature.dcoin.data.DcoinTeacher
import com.velsara.app.feature.dcoin.data.DistributionPreview
import com.velsara.app.feature.dcoin.data.TransferPreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


// ───────────────── Print helpers ─────────────────

internal fun teachersPage(list: List<DcoinTeacher>): DownloadedFile =
    DzPrint.table(
        fileName = "Dcoin_Mugallymlar",
        title = "Mugallymlary\u0148 Dcoin Hasabaty",
        subtitle = "Jemi: ${list.size} mugallym | Sene: ${DzDates.todayDmy()}",
        headers = listOf("Mugallymy\u0148 ady", "Wezipesi", "Email", "H\u00e4zirki Balans", "Beren M\u00f6\u00e7beri", "So\u0148ky T\u00e4zelenme"),
        rows = list.map { t ->
            listOf(
                t.fullName,
                t.job,
                t.email,
                "${DzNum.fmt(t.balance)} DC",
                "${DzNum.fmt(t.totalAwarded)} DC",
                t.lastUpdated ?: "\u2014"
            )
        }
    )

/**
 * Each student becomes one six-cell row in header order. A deposit balance of 30 or more prints as
 * the full label, so 45 shows "30/30 DC (Doly)" rather than "45/30". A balance of 12 shows "12/30
 * DC". A deficit of zero or less prints a dash, and so does a null lastUpdated.
 */
internal fun studentsPage(list: List<DcoinStudent>): DownloadedFile =
    DzPrint.table(
        fileName = "Dcoin_Talyplar",
        title = "Talyplary\u0148 Dcoin Depozit & Balanslary",
        subtitle = "Jemi: ${list.size} talyp | Sene: ${DzDates.todayDmy()}",
        headers = listOf("Talyby\u0148 ady", "Jemi Balans", "30 DC Depozit", "Har\u00e7lap bol\u00fdan", "Depozit kemi", "So\u0148ky T\u00e4zelenme"),
        rows = list.map { s ->
            listOf(
                s.fullName,
                "${DzNum.fmt(s.balance)} DC",
                if (s.depositBalance >= 30) "30/30 DC (Doly)" else "${DzNum.fmt(s.depositBalance)}/30 DC",
                "${DzNum.fmt(s.spendableBalance)} DC",
                if (s.depositDeficit > 0) "${DzNum.fmt(s.depositDeficit)} DC" else "\u2014",
                s.lastUpdated ?: "\u2014"
            )
        }
    )

/**
 * Every field writes straight into its hoisted state, so the parent sees each change on the next
 * recomposition without any callback. Sender and recipient are stored as ids and looked up again
 * in the lists on each pass.
 */
@Composable
internal fun ColumnScope.TransferSection(
    senders: List<DcoinStudent>,
    senderId: MutableState<Int>,
    overview: DcoinOverviewDto,
    recipientId: MutableState<Int>,
    amount: MutableState<Int>,
    reasonState: MutableState<String>,
    previewState: MutableState<TransferPreview?>,
) {
    // Senders are listed with their spendable balance.
    DzSelect(
        label       = "Iberiji",
        options     = senders,
        selected    = senders.firstOrNull { it.id == senderId.value },
        onSelect    = { senderId.value = it.id },
        optionLabel = { "${it.fullName} (${DzNum.fmt(it.spendableBalance)} DC)" },
        searchable  = true,
    )
    // Recipients exclude the current sender and are listed with their total balance.
    DzSelect(
        label       = "Alyjy",
        options     = overview.students.filter { it.id != senderId.value },
        selected    = overview.students.firstOrNull { it.id == recipientId.value },
        onSelect    = { recipientId.value = it.id },
        optionLabel = { "${it.fullName} (${DzNum.fmt(it.balance)} DC)" },
        searchable  = true,
    )
    // The amount field is passed bounds of 1 to 10000, which is a wider range than the deposit and
    // distribution inputs below.
    DzNumberInput(
        label    = "Möçberi",
        value    = amount.value,
        onValueChange = { amount.value = it },
        min      = 1,
        max      = 10000,
    )
    DzInput(
        value         = reasonState.value,
        onValueChange = { reasonState.value = it },
        label         = "Sebäbi",
    )
    // Nothing is drawn until previewState holds a value. The alert then shows the preview's split
    // across deficit, spendable and absorbed coins, followed by the sender's spendable balance and
    // the recipient's total balance after the transfer.
    previewState.value?.let { preview ->
        DzAlert(
            message = "Depozit kemine: ${DzNum.fmt(preview.coinsToDeficit)} · " +
                "Harçlap bolýana: ${DzNum.fmt(preview.coinsToSpendable)} · " +
                "Siňdirilen: ${DzNum.fmt(preview.coinsAbsorbed)}\n" +
                "Iberijiniň galyndysy: ${DzNum.fmt(preview.senderSpendableBalanceAfter)} · " +
                "Alyjynyň balansy: ${DzNum.fmt(preview.recipientTotalBalanceAfter)}",
            type = AlertType.INFO,
        )
    }
}
/**
 * The warning always shows above the input, so the amount is entered with the notice in view.
 */
@Composable
internal fun ColumnScope.DepositField(deposit: androidx.compose.runtime.MutableState<Int>) {
    DzAlert(
        message = "Ähli işjeň okuwçylara başlangyç depozit paýlanar.",
        type = AlertType.WARNING,
    )
    // The per-student deposit amount is passed bounds of 1 to 1000.
    DzNumberInput(
        label    = "Bir okuwça düşýän depozit möçberi",
        value    = deposit.value,
        onValueChange = { deposit.value = it },
        min      = 1,
        max      = 1000,
    )
}
internal fun depositClick(
    scope: CoroutineScope,
    dialogOpen: androidx.compose.runtime.MutableState<Boolean>,
    repository: DcoinRepository,
    deposit: MutableState<Int>,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
) {
    // The dialog is closed before the coroutine starts, so it disappears at once rather than after
    // the request.
    dialogOpen.value = false
    scope.launch {
        // The deposit state object is passed rather than its value, so the called function reads
        // whatever the state holds when it runs.
        initializeDeposits(repository, deposit, dialog, reloadKey)
    }
}
@Composable
internal fun ColumnScope.DistributeSection(
    perTeacherCoins: androidx.compose.runtime.MutableState<Int>,
    reasonState: androidx.compose.runtime.MutableState<String>,
    previewState: androidx.compose.runtime.MutableState<DistributionPreview?>,
) {
    DzNumberInput(
        label    = "Her bir okuwçy üçin mugallyma beriljek Dcoin möçberi (DC)",
        value    = perTeacherCoins.value,
        onValueChange = { perTeacherCoins.value = it },
        min      = 1,
        max      = 1000,
    )
    DzInput(
        value         = reasonState.value,
        onValueChange = { reasonState.value = it },
        label         = "Düşündiriş",
    )
    // The preview block appears only once a distribution preview exists. It shows totals first,
    // then one row for each teacher.
    previewState.value?.let { preview ->
        DzAlert(
            message = "${preview.teachersCount} mugallym · ${preview.totalStudentsCount} talyp · " +
                "Gerekli: ${DzNum.fmt(preview.totalCoinsRequired)} DC · Gaznada: ${DzNum.fmt(preview.treasuryAvailable)} DC",
            type = if (preview.totalCoinsRequired > preview.treasuryAvailable) AlertType.ERROR else AlertType.INFO,
        )
        HorizontalDivider()
        preview.teachers.forEach { t ->
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    t.teacherName,
                    fontSize = 12.sp,
                    color = dzNavy,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "${t.activeStudentsCount} talyp → ${DzNum.fmt(t.allocatedCoins)} DC",
                    fontSize = 12.sp,
                    color = dzMuted,
                )
            }
        }
    }
}
internal fun distributeClick(
    scope: CoroutineScope,
    distributing: androidx.compose.runtime.MutableState<Boolean>,
    repository: DcoinRepository,
    perTeacherCoins: androidx.compose.runtime.MutableState<Int>,
    reasonState: androidx.compose.runtime.MutableState<String>,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
) {
    // The flag is raised synchronously before launch, so the busy state is already set on the next
    // frame, before the coroutine runs.
    distributing.value = true
    scope.launch {
        // Resets the distributing flag once the request finishes.
        distributeDcoin(repository, perTeacherCoins, reasonState, dialog, reloadKey, distributing)
    }
}
