package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzEmpty
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinFinancialReport
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DcoinStudent
import com.velsara.app.feature.dcoin.data.DcoinTeacher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Fills the dashboard list with its KPI grid, filter tabs, search field and the
// list for the selected tab.
private fun LazyListScope.dcoinListContent(
    dto: DcoinOverviewDto,
    teachers: List<DcoinTeacher>,
    students: List<DcoinStudent>,
    showAdd: Boolean,
    tabState: androidx.compose.runtime.MutableState<String>,
    searchState: androidx.compose.runtime.MutableState<String>,
    dialogState: androidx.compose.runtime.MutableState<DcoinDialog?>,
    reportState: androidx.compose.runtime.MutableState<DcoinFinancialReport?>,
    filterState: androidx.compose.runtime.MutableState<String>,
    reasonsState: androidx.compose.runtime.MutableState<List<DcoinReason>>,
    scope: CoroutineScope,
    repository: DcoinRepository,
    selectionState: androidx.compose.runtime.MutableState<DcoinReason?>,
) {
    val stats = dto.stats
    // The first tile pairs the treasury balance with the total supply, written as "treasury /
    // supply".
    item(key = "kpi") {
        val items = listOf(
            Triple("Gazna / Jemi emissiýa", "${DzNum.fmt(stats.treasuryBalance)} / ${DzNum.fmt(stats.totalSupply)}", DzOrange),
            Triple("Mugallymlaryň balansy", DzNum.fmt(stats.totalTeacherBalance), DzNavy),
            Triple("Talyplaryň balansy", DzNum.fmt(stats.totalStudentBalance), DzTeal),
            Triple("Mugallymlara berlen", DzNum.fmt(stats.totalAllocated), Color(0xFF2563EB)),
            Triple("Talyplara sylaglanan", DzNum.fmt(stats.totalAwarded), Color(0xFF16A34A)),
            Triple("Amallar sany", stats.totalTransactionsCount.toString(), DzMuted),
        )
        DzKpiGrid(items = items)
    }
    // Switching tabs clears the query, so text typed on one tab does not filter the next one.
    item(key = "tabs") {
        DzFilterChips(
            options = listOf("teachers", "students", "transactions", "financial", "reasons"),
            selected = tabState.value,
            onSelected = { tab ->
                tabState.value = tab
                searchState.value = ""
            },
            labelOf = { tab ->
                when (tab) {
                    "teachers" -> "Mugallymlar"
                    "students" -> "Talyplar"
                    "transactions" -> "Amallar"
                    "financial" -> "Maliýe"
                    else -> "Sebäpler"
                }
            },
        )
    }

    // The search field is shown only for the teachers, students and transactions tabs. The
    // financial and reasons tabs get no search row.
    if (tabState.value.let { it == "teachers" || it == "students" || it == "transactions" }) {
        item(key = "search") {
            DzSearchField(
                value = searchState.value,
                onValueChange = { searchState.value = it },
            )
        }
    }

    // Item keys carry a per-list prefix ("t", "s", "x", "e", "r") so ids from different lists can
    // never clash inside the same lazy list. The else branch covers "reasons" and any other tab
    // value.
    when (tabState.value) {
        "teachers" -> items(teachers, key = { "t${it.id}" }) { row ->
            DcoinTeacherRow(row, showAdd) {
                // A teacher without a wallet gets the wallet-creation dialog first, because
                // allocation needs an existing wallet.
                if (!row.hasWallet) {
                    dialogState.value = DcoinDialog.Wallet(WalletType.TEACHER, row.id, row.name)
                } else {
                    dialogState.value = DcoinDialog.Allocate(row)
                }
            }
        }

        "financial" -> {
            val report = reportState.value
            // A null report means it has not arrived yet, so a loading placeholder stands in for
            // the KPI grid and events.
            if (report == null) {
                item(key = "fl") { DzEmpty("Maliýe hasabaty ýüklenýär...") }
            } else {
                item(key = "fk") {
                    DzKpiGrid(
                        items = listOf(
                            Triple("Arzanladyş (DC / TMT)", "${DzNum.fmt(report.totalDiscountCoinsRedeemed)} / ${DzNum.fmt(report.totalDiscountValueInTmt)}", DzRed),
                            Triple("Depozit satyn alnan (DC / TMT)", "${DzNum.fmt(report.totalDepositCoinsPurchased)} / ${DzNum.fmt(report.totalDepositRevenueInTmt)}", Color(0xFF16A34A)),
                            Triple("Netije (TMT)", DzNum.fmt(report.netEconomicBalanceInTmt), DzNavy),
                            Triple("Dolanyşykda", DzNum.fmt(report.totalCirculatingCoins), DzTeal),
                            Triple("Talyp depozitleri", DzNum.fmt(report.totalStudentDepositCoins), DzOrange),
                            Triple("Harçlap bolýan", DzNum.fmt(report.totalStudentSpendableCoins), DzTeal),
                            Triple("Mugallym gapjyklary", DzNum.fmt(report.totalTeacherWalletCoins), DzNavy),
                            Triple("P2P amallar", "${report.totalP2PTransactionsCount} (${DzNum.fmt(report.totalP2PDeficitAbsorbedCoins)} siňdirildi)", DzMuted),
                        ),
                    )
                }
                items(report.recentEvents, key = { "e${it.id}" }) { event ->
                    DzCard {
                        Column {
                            // Events without a reason show their type, so the title line is never
                            // empty.
                            Text(event.reason ?: event.type, fontWeight = FontWeight.Bold)
                            Text("${DzNum.fmt(event.amount)} DC", color = DzOrange, fontWeight = FontWeight.ExtraBold)
                            event.teacherName?.let { Text(it) }
                            event.createdAt?.let { Text(DzDates.toDmyTime(it), fontSize = 12.sp, color = DzMuted) }
                        }
                    }
                }
            }
        }

        "students" -> items(students, key = { "s${it.id}" }) { row ->
            DcoinStudentRow(row, showAdd) {
                // Same wallet-first rule as teachers. The student's own averageEnergy is passed
                // when present, otherwise the overall stats average.
                if (!row.hasWallet) {
                    dialogState.value =
                        DcoinDialog.Wallet(WalletType.STUDENT, row.id, row.name, row.averageEnergy ?: stats.averageEnergy)
                } else {
                    dialogState.value = DcoinDialog.Award(row)
                }
            }
        }

        "transactions" -> {
            // A blank query keeps every transaction. Otherwise a row stays when any of its
            // non-null names or reason contains the query, ignoring case; for example "ali"
            // matches a teacherName of "Alina".
            val list = dto.transactions.filter { tx ->
                searchState.value.isBlank() ||
                    listOfNotNull(tx.reason, tx.studentName, tx.teacherName, tx.relatedStudentName)
                        .any { it.contains(searchState.value, ignoreCase = true) }
            }
            items(list, key = { "x${it.id}" }) { tx ->
                DcoinTransactionRow(tx)
            }
        }

        else -> {
            item(key = "rf") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    DzFilterChips(
                        listOf("all", "award", "revoke"),
                        filterState.value,
                        { filterState.value = it },
                        { if (it == "all") "Hemmesi" else if (it == "award") "Üstünlikler" else "Etmişler" },
                        Modifier.weight(1f),
                    )
                }
            }
            // Creating reasons and toggling them is offered only when showAdd is true.
            if (showAdd) {
                item(key = "radd") {
                    DzButton(
                        "Täze sebäp",
                        { dialogState.value = DcoinDialog.Reason(null) },
                        Modifier.fillMaxWidth(),
                        icon = Icons.Default.Add,
                        outlined = true,
                    )
                }
            }
            // "all" shows every reason. Otherwise actionType must equal the chip value exactly
            // ("award" or "revoke").
            items(
                reasonsState.value.filter { filterState.value == "all" || it.actionType == filterState.value },
                key = { "r${it.id}" },
            ) { reason ->
                DcoinReasonRow(reason, showAdd) {
                    scope.launch {
                        runCatching { repository.toggleReason(reason.id) }
                        // The list is reloaded even when the toggle fails, so it shows the server
                        // state either way. If the reload fails, the current list is kept instead
                        // of being emptied.
                        reasonsState.value = runCatching { repository.reasons() }.getOrDefault(reasonsState.value)
                    }
                }
            }
        }
    }
}
