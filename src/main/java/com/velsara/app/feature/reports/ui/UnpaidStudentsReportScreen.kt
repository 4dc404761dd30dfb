/*
 * Shows a filterable report of students with unpaid, partly paid or missing invoices, with totals
 * and one card per class enrolment. The stage, branch, status, period and search values are
 * remembered state and are passed as keys to rememberReport, whose loader calls
 * ReportsRepository.getUnpaidStudents with them. Each successful response also fills the stage and
 * branch option lists and can set a default stage, which changes a key again. ReportScaffold then
 * shows the filters card, the summary grid and the student cards, while its actions export the
 * same filters to Excel or open other reports.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material3.MaterialTheme
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzPhoneLink
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzStatusPill
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.FilterOption
import com.velsara.app.feature.reports.data.ReportsRepository
import kotlinx.coroutines.delay

@Composable
fun UnpaidStudentsReportScreen(
    repository: ReportsRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // This scope is handed to excelAction, so the export runs in a coroutine tied to this screen.
    val scope = rememberCoroutineScope()
    // Taken once here and passed into each phone link's click handler further down.
    val uriHandler = LocalUriHandler.current
    
    // Stays null until the user picks a stage or a response supplies selectedStageId; null is sent
    // to the repository as is.
    var stageId by remember { mutableStateOf<Int?>(null) }
    var branchId by remember { mutableStateOf<Int?>(null) }
    var statusFilter by remember { mutableStateOf("all") } // all | unpaid | partial | no_invoice
    var periodFilter by remember { mutableStateOf("stage") } // stage | today
    var search by remember { mutableStateOf("") }
    // Both option lists start empty and are filled only from report responses, so the selects have
    // nothing to offer before the first successful load.
    var stages by remember { mutableStateOf<List<FilterOption>>(emptyList()) }
    var branches by remember { mutableStateOf<List<FilterOption>>(emptyList()) }
    
    val state = rememberReport(
        stageId, branchId, statusFilter, periodFilter, search
    ) {
        // Waits 400 ms before the request only while search text is present; with an empty search
        // the request starts at once.
        if (search.isNotEmpty()) delay(400)
        repository.getUnpaidStudents(
            stageId = stageId,
            branchId = branchId,
            status = statusFilter,
            period = periodFilter,
            search = search,
        ).also { res ->
            res.onSuccess { data ->
                if (data.stages.isNotEmpty()) stages = data.stages
                // An empty list in a response leaves the previous options in place, so a narrow
                // result cannot wipe the dropdowns.
                if (data.branches.isNotEmpty()) branches = data.branches
                // The stage from the server is taken only while the user has not chosen one and
                // only when it is above zero. Since stageId is one of the keys, setting it changes
                // the inputs the report was loaded with.
                if (stageId == null && data.selectedStageId > 0) stageId = data.selectedStageId
            }
        }
    }

    // May be null, and then only the filters card is shown below.
    val report = state.data
    
    ReportScaffold(
        title = L.unpaidStudentsReport,
        onBack = onBack,
        isLoading = state.isLoading,
        errorMessage = state.error,
        onRefresh = state::refresh,
        actions = buildList {
            // The parameter map is built inside a lambda, so it holds the filter values at the
            // time of the export rather than at composition; a blank search is sent as null
            // instead of an empty string.
            add(excelAction(scope, repository, "unpaid-students") {
                mapOf(
                    "stageId" to stageId,
                    "branchId" to branchId,
                    "status" to statusFilter,
                    "period" to periodFilter,
                    "search" to search.ifBlank { null },
                )
            })
            add(DzAction(L.dailyInvoicesReport, Icons.Default.Description) { onNavigate(AppRoute.DailyInvoicesReport) })
            // The catering report action is added only for admins for whom isReception() is false.
            if (!sessionRepo.isReception() && sessionRepo.isAdmin()) {
                add(DzAction(L.cateringReport, Icons.Default.LocalCafe) { onNavigate(AppRoute.CateringReport) })
            }
        },
    ) {
        // Filters card
        item(key = "filters") {
            DzCard {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // This select has no onClear, so once a stage is chosen it can be changed
                        // but not set back to null from here.
                        DzSelect(
                            label = "Tapgyr",
                            options = stages,
                            selected = stages.find { it.id == stageId },
                            onSelect = { stageId = it.id },
                            optionLabel = { it.name + if (it.isCurrent) " (Häzirki)" else "" },
                            modifier = Modifier.weight(1f),
                        )
                        // Clearing the branch sets it to null and shows the placeholder, so the
                        // report is not limited to one branch.
                        DzSelect(
                            label = "Şaham\u00e7a",
                            options = branches,
                            selected = branches.find { it.id == branchId },
                            onSelect = { branchId = it.id },
                            optionLabel = { it.name },
                            modifier = Modifier.weight(1f),
                            placeholder = "\u00c4hlisi",
                            onClear = { branchId = null },
                        )
                    }
                    // The option values are the raw status strings sent to the repository;
                    // "no_invoice" gets its label from the else branch.
                    DzFilterChips(
                        options = listOf("all", "unpaid", "partial", "no_invoice"),
                        selected = statusFilter,
                        onSelect = { statusFilter = it },
                        optionLabel = { when(it) {
                            "all" -> "\u00c4hlisi"
                            "unpaid" -> "T\u00f6lenmedik"
                            "partial" -> "B\u00f6lekle\u00fdin"
                            else -> "Faktura \u00fdok"
                        }},
                    )
                    // Only "stage" and "today" are offered; any value other than "stage" gets the
                    // second label.
                    DzFilterChips(
                        options = listOf("stage", "today"),
                        selected = periodFilter,
                        onSelect = { periodFilter = it },
                        optionLabel = { if (it == "stage") "Tapgyr bo\u00fdun\u00e7a" else "\u015eu g\u00fcne \u00e7enli" },
                    )
                    DzSearchField(
                        value = search,
                        onChange = { search = it },
                        placeholder = "Talyp, synp, telefon...",
                    )
                }
            }
        }

        if (report != null) {
            val s = report.summary
            item(key = "kpi") {
                // Six tiles taken from the summary; the two amounts go through DzNum.fmt with a
                // TMT suffix, and the counts are printed as they are.
                DzKpiGrid(listOf(
                    Triple("Talyplar", "${s.totalStudentsCount}", DzNavy),
                    Triple("Jemi bergi", "${DzNum.fmt(s.totalDebtAmount)} TMT", DzRed),
                    Triple("T\u00f6lenmedik (0 TMT)", "${s.unpaidCount}", DzRed),
                    Triple("B\u00f6lekle\u00fdin t\u00f6lenen", "${s.partialCount}", Color(0xFFD97706)),
                    Triple("Faktura \u00fdazylmadyk", "${s.noInvoiceCount}", DzMuted),
                    Triple("T\u00f6lenen", "${DzNum.fmt(s.totalPaidAmount)} TMT", DzTeal),
                ))
            }

            // The empty-state item sits below the summary grid, so the totals stay visible when no
            // rows match.
            if (report.items.isEmpty()) {
                item(key = "empty") {
                    DzEmptyState("Bu ölçeg boýunça borçly ýa-da faktura ýok.", L.noDataKu)
                }
            }

            // Rows are keyed by classStudentId, so each card stands for one class enrolment, and a
            // lazy list throws if two items share a key. Tapping the card opens the student by
            // studentId, not by the enrolment.
            items(report.items, key = { it.classStudentId }) { item ->
                DzCard(
                    onClick = { onNavigate(AppRoute.StudentDetail(item.studentId)) },
                    modifier = Modifier.padding(bottom = 8.dp),
                ) {
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(item.fullName, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // The branch is added after a separator only when it is non-empty,
                                // and a null class name gives an empty string.
                                Text(
                                    item.className.orEmpty() + (if (!item.branchName.isNullOrEmpty()) " · ${item.branchName}" else ""),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = DzMuted,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            // A non-null yearLeft overrides the payment status for both label and
                            // colour. For example, paymentStatus "partial" with yearLeft set gives
                            // the navy pill, while "unpaid" with yearLeft null falls into both
                            // else branches and gives the red "Not Paid" pill.
                            DzStatusPill(
                                text = if (item.yearLeft != null) "Synp \u00fda\u00fdrady" else when(item.paymentStatus) {
                                    "no_invoice" -> "No Invoice"
                                    "partial" -> "Partial"
                                    else -> "Not Paid"
                                },
                                color = if (item.paymentStatus == "no_invoice" && item.yearLeft == null) DzMuted 
                                        else if (item.paymentStatus == "partial" && item.yearLeft == null) Color(0xFFD97706)
                                        else if (item.yearLeft != null) DzNavy
                                        else DzRed
                            )
                        }

                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The debt, paid and F/No cells share the row equally through weight
                            // 1f each.
                            StatCell("Bergi", "${DzNum.fmt(item.remainingDebt)} TMT", DzRed, Modifier.weight(1f))
                            StatCell("T\u00f6landi", "${DzNum.fmt(item.paidAmount)} TMT", DzTeal, Modifier.weight(1f))
                            // The agreement number takes precedence over the invoice code, and "-" is
                            // shown when both are null.
                            StatCell("F/No", item.agreementNumber ?: item.invoiceCode ?: "-", DzMuted, Modifier.weight(1f))
                        }

                        // Rows with a null phone get a plain muted note instead of a clickable
                        // link.
                        if (item.phone != null) {
                            // CallPhoneClick gets the URI handler and the whole item.
                            DzPhoneLink(item.phone, onClick = CallPhoneClick(uriHandler, item))
                        } else {
                            Text("Ene aragatna\u015du\u00fdja \u00fdok", style = MaterialTheme.typography.labelSmall, color = DzMuted)
                        }
                        // Edits the invoice when there is one, otherwise creates it for the class enrolment.
                        TextButton(onClick = if (item.invoiceId != null) InvoiceEditClick(onNavigate, item.invoiceId) else ClassStudentInvoiceEditClick(onNavigate, item)) {
                            Text(L.invoices, color = DzTeal)
                        }
                    }
                }
            }
        }
    }
}

/** A small labelled figure of the unpaid card. */
@Composable
private fun StatCell(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = DzMuted)
        // The value is kept to one line with an ellipsis, because each cell gets only a third of
        // the row width.
        Text(value, fontWeight = FontWeight.Bold, color = color, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
