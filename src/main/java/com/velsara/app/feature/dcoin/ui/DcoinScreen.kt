/*
 * Drives the Dcoin management screen from MutableState objects created in DcoinScreen and handed
 * down, so the top bar, the content and the helper functions read and write the same state.
 * dcoinTopBar builds an overflow menu of dialog openers plus Excel and print exports for the
 * current tab. dcoinScreenContent chooses between loader, error and list, and dcoinListContent
 * fills the list for the selected tab. The sheet composables write only into the dialog's field
 * states. Submit paths raise a saving flag and launch a repository call in the screen scope, and
 * reload bumps the key watched by both loading effects.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Toll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzEmpty
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.components.openPrintPage
import com.velsara.app.core.ui.theme.DzGreen
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinFinancialEvent
import com.velsara.app.feature.dcoin.data.DcoinFinancialReport
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DcoinStudent
import com.velsara.app.feature.dcoin.data.DcoinTeacher
import com.velsara.app.feature.dcoin.data.DcoinTransaction
import com.velsara.app.feature.dcoin.data.DcoinTypes
import com.velsara.app.feature.dcoin.data.DistributionPreview
import com.velsara.app.feature.dcoin.data.SaveReasonRequest
import com.velsara.app.feature.dcoin.data.TransferPreview
import com.velsara.app.feature.dcoin.data.TransferRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Dcoin management screen. All dialogs are driven by the single `dialog` state, so only one sheet
 * is open at a time, and a successful action closes it and bumps `reloadKey` to reload.
 */
@Composable
fun DcoinScreen(repository: DcoinRepository, onBack: () -> Unit) {
    // The states are MutableState objects rather than delegated vars so they can be passed to
    // dcoinTopBar, dcoinScreenContent and the submit helpers, which read and write them directly.
    val scope = rememberCoroutineScope()
    val data = remember { mutableStateOf<DcoinOverviewDto?>(null) }
    val financial = remember { mutableStateOf<DcoinFinancialReport?>(null) }
    val reasons = remember { mutableStateOf<List<DcoinReason>>(emptyList()) }
    // Starts true and is set false after each overview attempt. Only the retry in
    // dcoinScreenContent sets it back to true, and the loading box then shows until that reload
    // finishes.
    val isLoading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Only ever incremented, through reload. Every change restarts both effects below.
    val reloadKey = remember { mutableStateOf(0) }
    // These tab keys must match the strings tested in the tab effect below, in `dcoinTopBar` and
    // in `dcoinListContent`, or a tab shows nothing.
    val tab = remember { mutableStateOf("teachers") }
    val search = remember { mutableStateOf("") }
    // Holds "all", "award" or "revoke". In the reasons tab it is compared with each reason's
    // actionType.
    val reasonFilter = remember { mutableStateOf("all") }
    val dialog = remember { mutableStateOf<DcoinDialog?>(null) }

    // Re-runs on every `reloadKey` bump. On failure the previous `data` is kept and only `error`
    // is set.
    LaunchedEffect(reloadKey.value) {
        // Cleared before fetching so that a successful retry replaces the error state with the
        // list.
        error.value = null
        repository.getOverview().onSuccess { data.value = it }
            .onFailure { error.value = it.message ?: "Dcoin maglumatlary ýüklenmedi" }
        // Set after either outcome, so a failed first load shows the error state in
        // dcoinScreenContent instead of a loader that never ends.
        isLoading.value = false
    }

    // Keyed on tab and reloadKey. Opening financial or reasons fetches once, and each reload
    // refetches only for the visible tab. A failure goes to DzMessenger and keeps the previous
    // report or list.
    LaunchedEffect(tab.value, reloadKey.value) {
        if (tab.value == "financial") repository.getFinancialReport().onSuccess { financial.value = it }.onFailure { DzMessenger.error(it) }
        if (tab.value == "reasons") repository.getReasons().onSuccess { reasons.value = it }.onFailure { DzMessenger.error(it) }
    }

    val overview = data.value
    val canAllocate = overview?.canAllocate == true
    // Case-insensitive. A search for "ali" keeps a teacher named "Alina" or one whose email
    // contains "ALI", and a null email counts as empty. Students match by name only. Transactions
    // are filtered later, inside the list builder.
    val teachers = overview?.teachers.orEmpty().filter {
        search.value.isBlank() || it.fullName.contains(search.value, true) || it.email.orEmpty().contains(search.value, true)
    }
    val students = overview?.students.orEmpty().filter { search.value.isBlank() || it.fullName.contains(search.value, true) }

    // canAllocate is passed as the top bar's isAdminOrStaff flag. The filtered lists are passed
    // too, so the print actions print the rows the search leaves.
    Scaffold(
        topBar = { dcoinTopBar(onBack, canAllocate, scope, overview, teachers, students, dialog, tab.value) },
    ) { padding ->
        dcoinScreenContent(
            overview, teachers, canAllocate, students, scope, repository, isLoading, error, reloadKey,
            tab, search, dialog, financial, reasonFilter, reasons, padding,
        )
    }

    // Each branch keys its remembered fields on current, so a new dialog value, even of the same
    // kind for another person, starts with fresh fields.
    when (val current = dialog.value) {
        null -> Unit
        is DcoinDialog.Allocate -> if (overview != null) {
            // A tapped teacher is preselected. Otherwise 0 stands for no choice and keeps confirm
            // disabled until the DzSelect in TeacherPaySheet sets an id.
            val teacherId = remember(current) { mutableStateOf(current.teacher?.id ?: 0) }
            val amount = remember(current) { mutableStateOf(100) }
            val reason = remember(current) { mutableStateOf("") }
            val saving = remember(current) { mutableStateOf(false) }
            DzFormSheet(
                "Mugallyma Dcoin bermek",
                { dialog.value = null },
                onConfirm = {
                    saving.value = true
                    scope.launch { allocateDcoin(repository, teacherId, amount, reason, dialog, reloadKey, saving) }
                },
                saving = saving.value,
                confirmEnabled = teacherId.value > 0 && amount.value > 0 && reason.value.isNotBlank(),
            ) { TeacherPaySheet(overview, teacherId, amount, reason) }
        }
        is DcoinDialog.Replenish -> {
            val student = current.student
            // Prefills the deficit truncated to whole coins, e.g. 12.7 gives 12.
            val amount = remember(current) { mutableStateOf(if (student.depositDeficit > 0.0) student.depositDeficit.toInt() else 30) }
            val saving = remember(current) { mutableStateOf(false) }
            DzFormSheet(
                "Depozit doldurmak: " + student.fullName,
                { dialog.value = null },
                onConfirm = {
                    saving.value = true
                    scope.launch { replenishDeposit(repository, student, amount, dialog, reloadKey, saving) }
                },
                saving = saving.value,
                confirmEnabled = amount.value > 0,
            ) { DepositSheet(student, amount, overview) }
        }
        is DcoinDialog.Revoke -> {
            val student = current.student
            // Upper bound for the amount. A balance of 7.9 gives 7, and a balance below 1 gives 1,
            // so 1..maxAmount is never empty and the coerceIn in ReasonSheet always gets valid
            // bounds.
            val maxAmount = student.balance.toInt().coerceAtLeast(1)
            // Starts at 5, or at the maximum when that is smaller; a balance of 3 starts at 3.
            val amount = remember(current) { mutableStateOf(minOf(5, maxAmount)) }
            val reason = remember(current) { mutableStateOf("") }
            val revokeReasons = remember(current) { mutableStateOf<List<DcoinReason>>(emptyList()) }
            val saving = remember(current) { mutableStateOf(false) }
            LaunchedEffect(current) {
                // Only active reasons of type "revoke" are offered. If loading fails the list stays
                // empty and a typed reason still works.
                repository.getReasons().onSuccess { list -> revokeReasons.value = list.filter { it.actionType == "revoke" && it.isActive } }
            }
            DzFormSheet(
                "Dcoin yzyna almak: " + student.fullName,
                { dialog.value = null },
                "Yzyna al",
                {
                    saving.value = true
                    scope.launch { revokeDcoin(repository, student, amount, reason, dialog, reloadKey, saving) }
                },
                saving.value,
                reason.value.isNotBlank() && amount.value in 1..maxAmount,
                true,
            ) { ReasonSheet(amount, reason, maxAmount, revokeReasons) }
        }
        // BulkDeposit is a single object, so plain remember is used, and amount and confirm are
        // dropped when this branch leaves composition.
        DcoinDialog.BulkDeposit -> {
            val amount = remember { mutableStateOf(30) }
            val confirm = remember { mutableStateOf(false) }
            // Confirming the sheet only raises confirm. The deposit is sent from the confirmation
            // dialog below.
            DzFormSheet("30 DC Başlangyç Depozit", { dialog.value = null }, "Paýla", { confirm.value = true }) {
                DepositField(amount)
            }
            if (confirm.value) {
                DzConfirmDialog(
                    "Duýduryş",
                    "Ähli okuwçylara " + amount.value + " DC depozit paýlansynmy?",
                    "Hawa",
                    onConfirm = { depositClick(scope, confirm, repository, amount, dialog, reloadKey) },
                    onDismiss = { confirm.value = false },
                    destructive = false,
                )
            }
        }
        DcoinDialog.Distribute -> {
            val perStudent = remember { mutableStateOf(10) }
            val note = remember { mutableStateOf("Başlangyç mugallymlar gaznasy") }
            val preview = remember { mutableStateOf<DistributionPreview?>(null) }
            val saving = remember { mutableStateOf(false) }
            // Debounced preview of the distribution
            LaunchedEffect(perStudent.value) {
                // Each change of perStudent cancels the running effect, including its delay, and
                // clears the old preview. Only a value left unchanged for 300 ms reaches the
                // repository, so typing 1 and then 15 quickly fetches for 15 alone.
                preview.value = null
                // A zero or negative amount shows no preview.
                if (perStudent.value <= 0) return@LaunchedEffect
                delay(300)
                repository.distributionPreview(perStudent.value.toDouble()).onSuccess { preview.value = it }
            }
            DzFormSheet(
                "Mugallymlara paýlamak",
                { dialog.value = null },
                "Paýla",
                { distributeClick(scope, saving, repository, perStudent, note, dialog, reloadKey) },
                saving.value,
                perStudent.value > 0,
            ) { DistributeSection(perStudent, note, preview) }
        }
        is DcoinDialog.Transfer -> if (overview != null) {
            // Only students with a positive spendable balance are offered as senders.
            val senders = overview.students.filter { it.spendableBalance > 0.0 }
            // The tapped student becomes the sender if they have spendable coins. Otherwise the
            // first possible sender is used, or 0 when there is none.
            val sender = remember(current) { mutableStateOf(current.student?.takeIf { it.spendableBalance > 0.0 }?.id ?: senders.firstOrNull()?.id ?: 0) }
            // Uses the tapped student if they have a deposit deficit, otherwise none.
            val recipient = remember(current) { mutableStateOf(current.student?.takeIf { it.depositDeficit > 0.0 }?.id ?: 0) }
            val amount = remember(current) { mutableStateOf(10) }
            val note = remember(current) { mutableStateOf("Okuwçylar arasynda sowgat") }
            val preview = remember(current) { mutableStateOf<TransferPreview?>(null) }
            val saving = remember(current) { mutableStateOf(false) }
            // Debounced preview of the transfer
            LaunchedEffect(sender.value, recipient.value, amount.value) {
                preview.value = null
                // Same rule as the confirm button: no preview for a missing party, for a transfer
                // to oneself or for a non-positive amount.
                if (sender.value <= 0 || recipient.value <= 0 || sender.value == recipient.value || amount.value <= 0) return@LaunchedEffect
                delay(300)
                // The preview request carries the amount as a Double of the whole number typed.
                repository.transferPreview(TransferRequest(sender.value, recipient.value, amount.value.toDouble())).onSuccess { preview.value = it }
            }
            DzFormSheet(
                "P2P Dcoin geçirimi",
                { dialog.value = null },
                onConfirm = {
                    saving.value = true
                    scope.launch { transferDcoin(repository, sender, recipient, amount, note, dialog, reloadKey, saving) }
                },
                saving = saving.value,
                confirmEnabled = sender.value > 0 && recipient.value > 0 && sender.value != recipient.value && amount.value > 0,
            ) { TransferSection(senders, sender, overview, recipient, amount, note, preview) }
        }
        is DcoinDialog.Reason -> {
            // A null reason opens the sheet for a new one; otherwise its fields are edited.
            val reason = current.reason
            val tkName = remember(current) { mutableStateOf(reason?.title ?: "") }
            val ruName = remember(current) { mutableStateOf(reason?.titleRu ?: "") }
            val type = remember(current) { mutableStateOf(reason?.actionType ?: "award") }
            // Defaults for a new reason are "award", 5, order 0 and active. An existing amount is
            // truncated, so 7.5 becomes 7.
            val standard = remember(current) { mutableStateOf(if (reason != null) reason.defaultAmount.toInt() else 5) }
            val order = remember(current) { mutableStateOf(reason?.sortOrder ?: 0) }
            val active = remember(current) { mutableStateOf(reason?.isActive ?: true) }
            val saving = remember(current) { mutableStateOf(false) }
            DzFormSheet(
                if (reason == null) "Täze sebäp" else "Sebäbi üýtgetmek",
                { dialog.value = null },
                onConfirm = { saveReason(reason, scope, saving, tkName, ruName, type, standard, order, active, repository, dialog, reloadKey) },
                saving = saving.value,
                confirmEnabled = tkName.value.isNotBlank(),
            ) { DcoinFormFields(tkName, ruName, type, standard, order, active) }
        }
    }
}

// Bumps the reload key so the screen fetches its data again.
internal fun reload(reloadKey: MutableState<Int>) {
    // Each increment gives the effects a new key value, 3 to 4 for example, so every
    // LaunchedEffect keyed on reloadKey.value restarts.
    reloadKey.value = reloadKey.value + 1
}

/**
 * Builds the top bar's overflow menu again on every recomposition from the current flag, tab and
 * lists. Each entry either opens a dialog or runs an export or print in the given scope.
 */
@Composable
internal fun dcoinTopBar(
    onBack: () -> Unit,
    isAdminOrStaff: Boolean,
    scope: CoroutineScope,
    overview: DcoinOverviewDto?,
    overviewTeachers: List<DcoinTeacher>,
    overviewStudents: List<DcoinStudent>,
    dialog: MutableState<DcoinDialog?>,
    selectedTab: String,
) {
    DzTopBar(title = L.dcoinManage, onBack = onBack) {
        val overflowActions = buildList {
            // Operations behind the flag
            if (isAdminOrStaff) {
                add(
                    DzAction(
                        label = "30 DC Başlangyç Depozit",
                        icon = Icons.Default.Savings,
                        onClick = { dialog.value = DcoinDialog.BulkDeposit },
                    ),
                )
            }
            if (isAdminOrStaff) {
                add(
                    DzAction(
                        label = "Mugallymlara Paýla",
                        icon = Icons.Default.Groups,
                        onClick = { dialog.value = DcoinDialog.Distribute },
                    ),
                )
            }

            // Always available
            add(
                DzAction(
                    label = "P2P Geçirim",
                    icon = Icons.Default.SwapHoriz,
                    onClick = { dialog.value = DcoinDialog.Transfer(null) },
                ),
            )

            // Menu order follows the order of the add calls: bulk deposit, distribute, transfer,
            // allocate, then the tab's exports. Without the flag only the transfer entry and the
            // exports remain.
            if (isAdminOrStaff) {
                add(
                    DzAction(
                        label = "Mugallyma Dcoin ber",
                        icon = Icons.Default.Toll,
                        onClick = { dialog.value = DcoinDialog.Allocate(null) },
                    ),
                )
            }

            // Export
            when (selectedTab) {
                "transactions" -> add(dzExcelAction(scope, "Dcoin_Amallar", "Amallar", overview?.transactions ?: emptyList()) {
                    // Each col pairs a header text with a getter applied to one transaction.
                    col("Amal №") { it.id }; col("Sene") { it.createdAt }
                    col("Görnüşi") { it.type }; col("Möçberi") { it.amount }
                    col("Sebäbi") { it.reason }; col("Girişen") { it.actorName }
                    col("Mugallym") { it.teacherName }; col("Talyp") { it.studentName }
                    col("Degişli Talyp") { it.relatedStudentName }
                    col("Talyp balansi") { it.studentBalanceAfter }
                })
                "students" -> {
                    // The Excel export takes every student in the overview and ignores the search,
                    // while the print action below uses the search-filtered list. With a search
                    // that matches nobody, the export still has all rows but the print entry is
                    // hidden.
                    val students = overview?.students ?: emptyList()
                    add(dzExcelAction(scope, "Dcoin_Talyplar", "Talyplar", students) {
                        col("Talybyň ady") { it.fullName }; col("Jemi balans") { it.balance }
                        col("30 DC Depozit") { it.depositBalance }; col("Harçlap bolýan") { it.spendableBalance }
                        col("Depozit kemi") { it.depositDeficit }; col("Jemi gazanan") { it.lifetimeEarned }
                        col("Soňky täzelenme") { it.lastUpdated }
                    })
                    if (overviewStudents.isNotEmpty()) {
                        add(DzAction(
                            label = "Çap et",
                            icon  = Icons.Default.Print,
                            onClick = { scope.openPrintPage(studentsPage(overviewStudents)) },
                        ))
                    }
                }
                "teachers" -> {
                    // The same split applies to teachers: the export covers all of them, the print
                    // only those the search leaves. The financial and reasons tabs add no export.
                    add(dzExcelAction(scope, "Dcoin_Mugallymlar", "Mugallymlar", overview?.teachers ?: emptyList()) {
                        col("Mugallymyň ady") { it.fullName }; col("Email") { it.email }
                        col("Wezipesi") { it.job }; col("Häzirki balans") { it.balance }
                        col("Jemi beren möçberi") { it.totalAwarded }; col("Soňky täzelenme") { it.lastUpdated }
                    })
                    if (overviewTeachers.isNotEmpty()) {
                        add(DzAction(
                            label = "Çap et",
                            icon  = Icons.Default.Print,
                            onClick = { scope.openPrintPage(teachersPage(overviewTeachers)) },
                        ))
                    }
                }
            }
        }
        // The list always holds at least the transfer entry, so the menu is never empty.
        DzOverflowMenu(actions = overflowActions)
    }
}

// Main content of the screen inside a padded box: a loading box, an error state with retry,
// or the list of the overview once it is loaded.
@Composable
private fun dcoinScreenContent(
    dto: DcoinOverviewDto?,
    firstList: List<DcoinTeacher>,
    flag: Boolean,
    secondList: List<DcoinStudent>,
    scope: CoroutineScope,
    repository: DcoinRepository,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    reloadState: MutableState<Int>,
    listState1: MutableState<String>,
    listState2: MutableState<String>,
    listState3: MutableState<DcoinDialog?>,
    listState4: MutableState<DcoinFinancialReport?>,
    listState5: MutableState<String>,
    listState6: MutableState<List<DcoinReason>>,
    padding: PaddingValues,
) {
    Box(Modifier.fillMaxSize().padding(padding)) {
        // Checked in order: loading first, then the error, then the data. data survives a failed
        // reload, so after such a failure the error state still replaces the list until a retry
        // succeeds.
        when {
            loadingState.isLoading -> DzLoadingBox()
            errorState.value != null -> DzErrorState(
                errorState.value!!,
                onRetry = remember { { loadingState.setLoading(true); reload(reloadState) } },
            )
            dto != null -> {
                // The remember keys compare by equals, so a freshly filtered list with the same
                // contents reuses this lambda. Tab, search, dialog, report, filter and reasons are
                // passed as MutableState objects and read when the list content runs, not captured
                // as values.
                val listContent: LazyListScope.() -> Unit =
                    remember(dto, firstList, flag, secondList, scope, repository) {
                        {
                            dcoinListContent(
                                dto, firstList, secondList, flag,
                                listState1, listState2, listState3, listState4, listState5, listState6,
                                scope, repository, reloadState,
                            )
                        }
                    }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    content = listContent,
                )
            }
        }
    }
}

// Fills the dashboard list with its KPI grid, filter tabs, search field and the
// list for the selected tab.
private fun LazyListScope.dcoinListContent(
    dto: DcoinOverviewDto,
    teachers: List<DcoinTeacher>,
    students: List<DcoinStudent>,
    showAdd: Boolean,
    tabState: MutableState<String>,
    searchState: MutableState<String>,
    dialogState: MutableState<DcoinDialog?>,
    reportState: MutableState<DcoinFinancialReport?>,
    filterState: MutableState<String>,
    reasonsState: MutableState<List<DcoinReason>>,
    scope: CoroutineScope,
    repository: DcoinRepository,
    reloadState: MutableState<Int>,
) {
    val stats = dto.stats
    // Fixed string keys keep the KPI, tab and search items stable when the tab changes the rows
    // below them.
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
    item(key = "tabs") {
        // Changing tab also clears the search, so a query typed on one tab does not filter the
        // next.
        DzFilterChips(
            options = listOf("teachers", "students", "transactions", "financial", "reasons"),
            selected = tabState.value,
            onSelect = { tab ->
                tabState.value = tab
                searchState.value = ""
            },
            label = { tab ->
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

    // The search field appears only on the tabs whose lists it filters.
    if (tabState.value.let { it == "teachers" || it == "students" || it == "transactions" }) {
        item(key = "search") {
            DzSearchField(
                value = searchState.value,
                onValueChange = { searchState.value = it },
            )
        }
    }

    // Item keys carry a letter per list ("t", "s", "x", "e", "r"), so ids from different lists
    // never clash in the one LazyColumn; teacher 5 is "t5" and student 5 is "s5".
    when (tabState.value) {
        "teachers" -> items(teachers, key = { "t${it.id}" }) { row ->
            DzCard { TeacherCardContent(row, showAdd, dialogState) }
        }

        "financial" -> {
            val report = reportState.value
            // The report is null until the tab effect fetches it, and a failed fetch leaves this
            // placeholder in place.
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
                    DzCard { FinancialEventCard(event = event) }
                }
            }
        }

        "students" -> items(students, key = { "s${it.id}" }) { row ->
            DzCard { StudentRowContent(row, showAdd, dialogState, stats) }
        }

        "transactions" -> {
            // A transaction stays when the search is blank or when its reason, student, teacher or
            // related student name contains the text, ignoring case. Null fields are dropped by
            // listOfNotNull, so a transaction with none of them shows only under a blank search.
            val list = dto.transactions.filter { tx ->
                searchState.value.isBlank() ||
                    listOfNotNull(tx.reason, tx.studentName, tx.teacherName, tx.relatedStudentName)
                        .any { it.contains(searchState.value, ignoreCase = true) }
            }
            items(list, key = { "x${it.id}" }) { tx ->
                DzCard { TransactionCard(tx, DcoinTypes.isNegative(tx.type)) }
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
            // The add button appears only when showAdd, which is canAllocate, is true.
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
            // "all" keeps every loaded reason; otherwise the filter string must equal the reason's
            // actionType exactly.
            items(
                reasonsState.value.filter { filterState.value == "all" || it.actionType == filterState.value },
                key = { "r${it.id}" },
            ) { reason ->
                DzCard { ReasonCardContent(reason, showAdd, scope, repository, dialogState, reloadState) }
            }
        }
    }
}

/** One financial event: reason (or type), amount, student and date. */
@Composable
internal fun FinancialEventCard(event: DcoinFinancialEvent) {
    Column {
        // Without a reason, the label of the event type is shown instead.
        Text(event.reason ?: DcoinTypes.label(event.type), fontWeight = FontWeight.Bold)
        Text("${DzNum.fmt(event.amount)} DC", color = DzOrange, fontWeight = FontWeight.ExtraBold)
        event.studentName?.let { Text(it) }
        // The date line appears only when createdAt is present.
        event.createdAt?.let { Text(DzDates.toDmyTime(it), fontSize = 12.sp, color = DzMuted) }
    }
}

/** One ledger row: type and signed amount, the people involved, the reason, the date and the balance after. */
@Composable
internal fun ColumnScope.TransactionCard(transaction: DcoinTransaction, negative: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(DcoinTypes.label(transaction.type), color = DzNavy, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // negative puts "-" before the formatted amount and colours it red; otherwise it gets "+"
        // in green.
        Text("${if (negative) "-" else "+"}${DzNum.fmt(transaction.amount)} DC", color = if (negative) DzRed else DzGreen, fontWeight = FontWeight.ExtraBold)
    }
    // Non-null names are joined with arrows, so a teacher and a student give "Teacher → Student".
    // With no names the line is skipped.
    val who = listOfNotNull(transaction.teacherName, transaction.studentName, transaction.relatedStudentName).joinToString(" → ")
    if (who.isNotEmpty()) Text(who, fontSize = 12.sp)
    transaction.reason?.let { Text(it, color = DzMuted, fontSize = 12.sp) }
    // The student's balance after the transaction is preferred; the teacher's is the fallback.
    val balance = transaction.studentBalanceAfter ?: transaction.teacherBalanceAfter
    Text(
        listOfNotNull(transaction.createdAt?.let { DzDates.toDmyTime(it) }, balance?.let { "Balans: ${DzNum.fmt(it)} DC" }).joinToString(" · "),
        color = DzMuted,
        fontSize = 11.sp,
    )
}

// Sheet contents and submit actions of the Dcoin screen.

// Shows the given message (or the fallback), closes the dialog and reloads the overview.
internal fun dcoinDone(
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
    message: String?,
    fallback: String,
) {
    // The fallback is shown when the repository result carries no message.
    DzMessenger.show(message ?: fallback)
    dialogState.value = null
    // The reload comes after the dialog closes, so the refreshed overview loads with no sheet
    // open.
    reload(reloadState)
}

@Composable
private fun ColumnScope.TeacherPaySheet(
    dto: DcoinOverviewDto,
    teacherIdState: MutableState<Int>,
    amountState: MutableState<Int>,
    reasonState: MutableState<String>,
) {
    // Shows the treasury balance as context for the amount chosen below.
    DzAlert("Gaznada: ${DzNum.fmt(dto.stats.treasuryBalance)} DC", AlertType.INFO)
    DzSelect(
        label = "Mugallymy saýlaň",
        options = dto.teachers,
        selected = dto.teachers.find { it.id == teacherIdState.value },
        onSelect = { teacherIdState.value = it.id },
        optionLabel = { "${it.fullName} (Balans: ${DzNum.fmt(it.balance)} DC)" },
        required = true,
    )
    // Accepts 1 to 100 000.
    DzNumberInput("Dcoin möçberi", amountState.value, { amountState.value = it }, 1, 100_000, required = true)
    DzInput(reasonState.value, { reasonState.value = it }, "Sebäbi / Düşündiriş", required = true)
}

@Composable
private fun ColumnScope.DepositSheet(
    student: DcoinStudent,
    amountState: MutableState<Int>,
    dto: DcoinOverviewDto?,
) {
    Text(
        text = "Depozit kemi: ${DzNum.fmt(student.depositDeficit)} DC",
        color = dzRed,
    )
    // Accepts 1 to 10 000.
    DzNumberInput("Doldurmak (DC)", amountState.value, { amountState.value = it }, 1, 10_000)
    // With no rate known the cost shows 0. At a rate of 2.5, 30 DC shows 75 TMT.
    val rate = dto?.stats?.replenishmentRateInTmt ?: 0.0
    Text(
        text = "Bahasy: ${DzNum.fmt(amountState.value * rate)} TMT",
        color = dzMuted,
        fontSize = 12.sp,
    )
}

/**
 * deficit receives maxAmount from the Revoke branch and bounds both the preset amounts and the
 * number input.
 */
@Composable
private fun ColumnScope.ReasonSheet(
    amountState: MutableState<Int>,
    titleState: MutableState<String>,
    deficit: Int,
    reasons: MutableState<List<DcoinReason>>,
) {
    // The preset picker appears only when some revoke reasons loaded.
    if (reasons.value.isNotEmpty()) {
        DzSelect(
            label = "Taýyn sebäp",
            options = reasons.value,
            selected = reasons.value.find { it.title == titleState.value },
            onSelect = { r ->
                titleState.value = r.title
                amountState.value = r.defaultAmount.toInt().coerceIn(1, deficit)
            },
            optionLabel = { "${it.title} (-${DzNum.fmt(it.defaultAmount)} DC)" },
        )
    }
    DzNumberInput("Möçberi", amountState.value, { amountState.value = it }, 1, deficit)
    DzInput(
        label = "Sebäbi",
        value = titleState.value,
        onValueChange = { titleState.value = it },
        required = true,
        multiline = 3,
    )
}

// State readers and setters used by DcoinScreen, the form fields shown in the reason sheet,
// and the save routine that builds the request and starts it in a coroutine.

private val MutableState<String>.currentTkName: String get() = this.value
/**
 * Named readers for the reason form. Each returns the state's current value, so reading one during
 * composition subscribes that composable to the state.
 */
private val MutableState<String>.currentRuName: String get() = this.value
private val MutableState<String>.currentType: String get() = this.value
private val MutableState<Int>.currentStandard: Int get() = this.value
private val MutableState<Int>.currentOrder: Int get() = this.value
private val MutableState<Boolean>.currentActive: Boolean get() = this.value
/**
 * Read by dcoinScreenContent to choose the loading box.
 */
private val MutableState<Boolean>.isLoading: Boolean get() = this.value

/**
 * Plain setters used by the number inputs and the switch in DcoinFormFields.
 */
private fun MutableState<Int>.setStandard(value: Int) { this.value = value }
private fun MutableState<Int>.setOrder(value: Int) { this.value = value }
private fun MutableState<Boolean>.setActive(value: Boolean) { this.value = value }

@Composable
private fun ColumnScope.DcoinFormFields(
    tkName: MutableState<String>,
    ruName: MutableState<String>,
    selectedType: MutableState<String>,
    standardCount: MutableState<Int>,
    sortOrder: MutableState<Int>,
    needsPersonName: MutableState<Boolean>
) {
    // Each callback is remembered per state object, so the same lambda instance is passed on every
    // recomposition.
    DzInput(
        value = tkName.currentTkName,
        onValueChange = remember(tkName) { { value -> tkName.setTkName(value) } },
        label = "Sebäbiň ady (Türkmençe)",
        required = true
    )
    DzInput(
        value = ruName.currentRuName,
        onValueChange = remember(ruName) { { value -> ruName.setRuName(value) } },
        label = "Ady (Rusça)"
    )
    DzFilterChips(
        options = listOf("award", "revoke"),
        selected = selectedType.currentType,
        onSelect = remember(selectedType) { { value -> selectedType.setType(value) } },
        label = {
            if (it == "award") "Üstünlik (Award)" else "Etmiş (Revoke)"
        }
    )
    // The standard amount accepts 1 to 10 000 and the sort order 0 to 999.
    DzNumberInput(
        label = "Standart möçberi",
        value = standardCount.currentStandard,
        onValueChange = remember(standardCount) { { value -> standardCount.setStandard(value) } },
        min = 1,
        max = 10_000
    )
    DzNumberInput(
        label = "Tertip №",
        value = sortOrder.currentOrder,
        onValueChange = remember(sortOrder) { { value -> sortOrder.setOrder(value) } },
        min = 0,
        max = 999
    )
    // needsPersonName carries the active flag set in the Reason branch.
    DzSwitchRow(
        label = "Işjeň",
        checked = needsPersonName.currentActive,
        onCheckedChange = remember(needsPersonName) { { value -> needsPersonName.setActive(value) } }
    )
}

/**
 * A getter that returns a new lambda on each access; calling the lambda writes into this state.
 */
private val MutableState<DcoinOverviewDto>.setOverview get() = { value: DcoinOverviewDto -> this.value = value }

private val MutableState<DcoinFinancialReport>.setReport get() = { value: DcoinFinancialReport -> this.value = value }

private val MutableState<List<DcoinReason>>.setReasons get() = { value: List<DcoinReason> -> this.value = value }

private fun MutableState<String>.setQuery(value: String) { this.value = value }
private fun MutableState<String>.setFilter(value: String) { this.value = value }
private fun MutableState<String>.setSearchText(value: String) { this.value = value }
private fun MutableState<String>.setTitle(value: String) { this.value = value }

/**
 * Accepts only a non-null dialog, so closing a sheet writes null to the state directly.
 */
private val MutableState<DcoinDialog?>.setDialog get() = { value: DcoinDialog -> this.value = value }
private fun MutableState<String>.setNote(value: String) { this.value = value }
private fun MutableState<String>.setCode(value: String) { this.value = value }
private fun MutableState<List<DcoinReason>>.setReasonList(value: List<DcoinReason>) { this.value = value }
private fun MutableState<String>.setAmount(value: String) { this.value = value }
/**
 * The preview setters take nullable values, so they can also clear a preview.
 */
private fun MutableState<TransferPreview?>.setTransferPreview(value: TransferPreview?) { this.value = value }
private fun MutableState<String>.setSelectedId(value: String) { this.value = value }
private fun MutableState<DistributionPreview?>.setDistributionPreview(value: DistributionPreview?) { this.value = value }

/**
 * Lambda getters invoked by DcoinFormFields to write the names and the type.
 */
private val MutableState<String>.setTkName get() = { value: String -> this.value = value }
private val MutableState<String>.setRuName get() = { value: String -> this.value = value }
private val MutableState<String>.setType get() = { value: String -> this.value = value }

/**
 * Used by the retry in dcoinScreenContent and by saveReason below.
 */
private fun MutableState<Boolean>.setLoading(value: Boolean) { this.value = value }

/**
 * Non-suspending overload used by the Reason sheet. It takes the scope and states, builds the
 * request, and hands it to the suspending saveReason that takes a repository and a request.
 */
private fun saveReason(
    current: DcoinReason?,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    tkName: MutableState<String>,
    ruName: MutableState<String>,
    selectedType: MutableState<String>,
    standardCount: MutableState<Int>,
    sortOrder: MutableState<Int>,
    needsPersonName: MutableState<Boolean>,
    repository: DcoinRepository,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>
) {
    // Set synchronously, so the flag is already true when this function returns. Clearing it is
    // left to the suspending saveReason, which receives the same state.
    loading.setLoading(true)
    // A new reason is sent with id 0. Both names are trimmed, so "  Late  " is sent as "Late". The
    // whole-number amount is converted to Double.
    val request = SaveReasonRequest(
        id = current?.id ?: 0,
        title = tkName.currentTkName.trim(),
        titleRu = ruName.currentRuName.trim(),
        actionType = selectedType.currentType,
        defaultAmount = standardCount.currentStandard.toDouble(),
        sortOrder = sortOrder.currentOrder,
        isActive = needsPersonName.currentActive
    )

    // Runs in the screen's scope, and the same loading state is passed along with the dialog and
    // the reload key.
    scope.launch {
        saveReason(current, repository, request, dialog, reloadKey, loading)
    }
}
