/*
 * Shows a monthly payroll report with three tabs: hourly teachers, fixed-salary staff and a
 * stage-based bonus view. From it the user edits payroll inputs, records substitutions, gives
 * advances, sets pay statuses, marks salaries paid and manages excluded days. SalariesReportScreen
 * owns all state: year, month and branch drive the salary load, while tab and selected stages
 * drive a second, separate bonus load. The lazy list built by salariesContent and the dialogs
 * under it get the MutableState holders themselves, so cards and sheets write straight back into
 * the screen's state. Setting the single SalaryDialog value picks the dialog shown, and saves run
 * on the screen's coroutine scope.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzDecimalInput
import com.velsara.app.core.ui.components.DzEntityPicker
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzMultiSelect
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.FilterOption
import com.velsara.app.feature.reports.data.FixedStaffSalaryRowDto
import com.velsara.app.feature.reports.data.MarkSalaryPaidRequest
import com.velsara.app.feature.reports.data.PayrollPersonDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import com.velsara.app.feature.reports.data.StagePerformanceTeacherDto
import com.velsara.app.feature.reports.data.StagesPerformanceReportDto
import com.velsara.app.feature.reports.data.TeacherClassSalaryDetailDto
import com.velsara.app.feature.reports.data.TeacherSalaryRowDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/**
 * Same text as the key of the fixed-salary preset below, and as the literal the status sheet tests
 * to switch into fixed-salary mode.
 */
private const val FIXED_STATUS = "Fiks"

/**
 * Each preset pairs a status key with its label and an hourly rate range in TMT. Picking the
 * preset in the status sheet writes that range into the min and max rate fields. These keys are
 * also the only status names the sheet accepts from a person's record; any other name falls back
 * to "Mugallym".
 */
internal val statusPresets = listOf(
    StatusPreset("Ussat", "Ussat mugallym (40 - 70 TMT)", min = 40, max = 70),
    StatusPreset("Mugallym", "Mugallym (40 - 60 TMT)", min = 40, max = 60),
    StatusPreset("Kömekçi", "Kömekçi mugallym (40 TMT)", min = 40, max = 40),
    StatusPreset("Öwreniji", "Öwreniji mugallym (30 TMT)", min = 30, max = 30),
    // Fixed salary: the amount is set directly, so no range applies
    StatusPreset("Fiks", "Fiks aýlyk (aýlyk hak bellenen)", min = 0, max = 0),
)

/**
 * Turns a teacher row into the editable payroll target used by the bank/advance/bonus sheet and
 * the advance dialog. Null notes become empty strings, so the text inputs always start from a
 * non-null value.
 */
internal fun TeacherSalaryRowDto.payrollTarget() = PayrollTarget(
    id = teacherId,
    name = teacherName,
    isOfficial = isOfficial,
    bank = bankCardTransferAmount,
    advance = advanceDeduction,
    bonus = bonusAmount,
    notes = notes.orEmpty(),
    paymentNotes = paymentNotes.orEmpty(),
)

// Fixed staff are always treated as official.
internal fun FixedStaffSalaryRowDto.payrollTarget() = PayrollTarget(
    id = userId,
    name = fullName,
    isOfficial = true,
    bank = bankCardTransferAmount,
    advance = advanceDeduction,
    bonus = bonusAmount,
    notes = notes.orEmpty(),
    paymentNotes = paymentNotes.orEmpty(),
)

/**
 * Teachers come first. When the advance dialog looks a person up by id with firstOrNull, a teacher
 * entry therefore wins over a fixed-staff entry with the same id.
 */
internal fun SalaryReportDto.payrollTargets(): List<PayrollTarget> =
    teachers.map { it.payrollTarget() } + fixedStaff.map { it.payrollTarget() }

/**
 * Entry composable of the report. pendingAction lets a caller open a dialog on arrival: "zamena"
 * or "awans" opens the substitution or advance dialog once a report is loaded, and any other value
 * is dropped.
 */
@Composable
fun SalariesReportScreen(
    repository: ReportsRepository,
    onBack: () -> Unit,
    pendingAction: String? = null,
) {
    // Every save and paid toggle started from this screen runs on this scope, so those jobs are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Today is read on every recomposition, but through remember it seeds year and month only
    // once. It is also passed down as the anchor for the year options.
    val now = DzDates.today()
    // Year and month are kept as MutableState objects, not only as delegated vars, because
    // togglePaid reads .value inside its coroutine and so sees the period selected at that moment.
    // The save actions are handed the same holders.
    val yearState = remember { mutableStateOf(now.year) }
    var year by yearState
    val monthState = remember { mutableStateOf(now.monthNumber) }
    var month by monthState
    // branchId is passed as is, null included, to the salary load, the bonus load and the Excel
    // export.
    var branchId by remember { mutableStateOf<Int?>(null) }
    // Tab keys are "teachers", "staff" and "bonus". salariesContent treats any value other than
    // "teachers" and "bonus" as the staff tab.
    var tab by remember { mutableStateOf("teachers") }
    var query by remember { mutableStateOf("") }
    // dialogState is passed down whole so list items and buttons can open or close dialogs.
    val dialogState = remember { mutableStateOf<SalaryDialog?>(null) }
    var dialog by dialogState
    // statusFilter holds the person id to preselect in the status sheet. statusDialog holds
    // whether the sheet starts in fixed-salary mode. openStatus writes both before showing the
    // sheet.
    val statusFilter = remember { mutableStateOf<Int?>(null) }
    val statusDialog = remember { mutableStateOf(false) }
    val payrollDialogState = remember { mutableStateOf<PayrollTarget?>(null) }
    var payrollDialog by payrollDialogState
    // Id of the person whose paid flag is being changed. The matching teacher card shows its paid
    // button as secondary until the request ends.
    val payingId = remember { mutableStateOf<Int?>(null) }
    // Seeded once from pendingAction. remember has no key, so a later pendingAction value does not
    // run the action again.
    var actionHandled by remember { mutableStateOf(pendingAction) }

    // The loader closes over the current year, month and branchId, which are also handed to
    // rememberReport alongside it.
    val state = rememberReport(year, month, branchId) { repository.getSalaries(year, month, branchId) }
    val data = state.data

    // Keyed on both data and actionHandled, so it waits until a report is present, then maps the
    // action to a dialog and clears actionHandled. Clearing changes a key, so the effect runs
    // again, hits the early return, and the action is used at most once. Example: pendingAction
    // "awans" opens the advance dialog as soon as data is first non-null.
    LaunchedEffect(data, actionHandled) {
        if (data == null || actionHandled == null) return@LaunchedEffect
        dialog = when (actionHandled) {
            "zamena" -> SalaryDialog.ZAMENA
            "awans" -> SalaryDialog.AWANS
            else -> null
        }
        actionHandled = null
    }

    // Bonus-tab state lives here, apart from the report state. stageOptions is the full stage
    // list, bonusStages the chosen subset, bonus the last loaded result, and refreshKey a counter
    // bumped by refresh to re-run the bonus load.
    var stageOptions by remember { mutableStateOf<List<FilterOption>>(emptyList()) }
    var bonusStages by remember { mutableStateOf<List<FilterOption>>(emptyList()) }
    var bonus by remember { mutableStateOf<StagesPerformanceReportDto?>(null) }
    var bonusLoading by remember { mutableStateOf(false) }
    var refreshKey by remember { mutableStateOf(0) }

    // Stage options load only while the bonus tab is shown and the list is still empty, so a
    // successful load happens once. After a failure the list stays empty, and the next switch to
    // the bonus tab tries again.
    LaunchedEffect(tab) {
        if (tab == "bonus" && stageOptions.isEmpty()) {
            repository.getStagesFilter().onSuccess {
                stageOptions = it
                // Seeds the selection with the first four stages only when none are chosen, so an
                // existing choice is kept.
                if (bonusStages.isEmpty()) bonusStages = it.take(4)
            }.onFailure { DzMessenger.error(it) }
        }
    }

    // Any change of tab, selection, branch or refreshKey cancels a running load and starts a new
    // one. A cancelled run never reaches the line that clears bonusLoading. The else branch clears
    // it instead, so leaving the bonus tab or emptying the selection mid-load does not leave the
    // spinner on.
    LaunchedEffect(tab, bonusStages, branchId, refreshKey) {
        if (tab == "bonus" && bonusStages.isNotEmpty()) {
            bonusLoading = true
            repository.getStagesPerformance(bonusStages.map { it.id }, branchId)
                .onSuccess { bonus = it }
                .onFailure { DzMessenger.error(it) }
            bonusLoading = false
        } else {
            bonusLoading = false
        }
    }

    // The spinner covers both loads, but only the salary load's error is shown here; bonus-load
    // failures go to DzMessenger instead. Refresh reloads the salary report and bumps refreshKey,
    // which re-runs the bonus effect even when nothing else changed.
    ReportScaffold(
        title = L.salariesReport,
        subtitle = data?.monthLabel,
        onBack = onBack,
        isLoading = state.isLoading || bonusLoading,
        errorMessage = state.error,
        onRefresh = {
            state.refresh()
            refreshKey += 1
        },
        actions = buildList {
            // The Excel export follows the tab. The bonus tab exports stage performance for the
            // selected stages; the other tabs export the salary report of the chosen period and
            // branch.
            add(
                if (tab == "bonus") {
                    // Stage ids are sent as one comma-joined string: ids 3 and 7 give "3,7". An
                    // empty selection joins to "", and ifBlank turns that into null.
                    excelAction(scope, repository, "salaries/stages-performance") {
                        mapOf(
                            "stageIds" to bonusStages.joinToString(",") { it.id.toString() }.ifBlank { null },
                            "branchId" to branchId,
                        )
                    }
                } else {
                    excelAction(scope, repository, "salaries") {
                        mapOf("year" to year, "month" to month, "branchId" to branchId)
                    }
                },
            )
            // Like the list's Zamena and Awans buttons, these entries only set the dialog value.
            add(DzAction(label = "Zamena goş", icon = Icons.Default.SwapHoriz, onClick = { dialog = SalaryDialog.ZAMENA }))
            add(DzAction(label = "Awans ber", icon = Icons.Default.Payments, onClick = { dialog = SalaryDialog.AWANS }))
            // Opening from the menu passes no person, so openStatus clears any person and
            // fixed-mode preset left by an earlier card click.
            add(DzAction(label = "Aýlyk statusy", icon = Icons.Default.Badge, onClick = { openStatus(statusFilter, statusDialog, dialogState) }))
            // The holidays dialog lists and edits the month's excluded days carried in the report.
            add(DzAction(label = "Dynç günleri", icon = Icons.Default.EventBusy, onClick = { dialog = SalaryDialog.HOLIDAYS }))
        },
    ) {
        // salariesContent gets plain values for what it only shows and MutableState holders for
        // what its items change. Tab, query, branch and stage selection flow back through the
        // callbacks instead.
        salariesContent(
            repository = repository,
            now = now,
            data = data,
            year = yearState,
            month = monthState,
            branchId = branchId,
            tab = tab,
            query = query,
            dialog = dialogState,
            statusFilter = statusFilter,
            statusDialog = statusDialog,
            payrollDialog = payrollDialogState,
            payingId = payingId,
            scope = scope,
            state = state,
            stageOptions = stageOptions,
            bonusStages = bonusStages,
            bonus = bonus,
            onBranchChange = { branchId = it },
            onTabChange = { tab = it },
            onQueryChange = { query = it },
            onBonusStagesChange = { bonusStages = it },
        )
    }

    // Bank/advance/bonus sheet, shown while payrollDialog holds a target. Every field is
    // remembered with the target as key, so opening the sheet for another person rebuilds the
    // fields from that person's figures rather than keeping earlier edits.
    payrollDialog?.let { target ->
        val bank = remember(target) { mutableStateOf(DzNum.fmt(target.bank)) }
        val advance = remember(target) { mutableStateOf(DzNum.fmt(target.advance)) }
        val bonus = remember(target) { mutableStateOf(DzNum.fmt(target.bonus)) }
        val notes = remember(target) { mutableStateOf(target.notes) }
        val saving = remember(target) { mutableStateOf(false) }
        DzFormSheet(target.name, { payrollDialog = null }, "Sakla", {
            // saving is set before the coroutine starts, so the sheet shows its saving state at
            // once. The action also receives this holder and payrollDialogState.
            saving.value = true
            scope.launch {
                SaveSalaryInputAction(repository, target, yearState, monthState, bank, advance, bonus, notes, state, payrollDialogState, saving)()
            }
        }, saving.value) {
            // Only official people get a bank-card field. For cash-only people the bank holder
            // keeps the formatted figure it was seeded with and is still handed to the save
            // action.
            if (target.isOfficial) {
                DzDecimalInput("Bank karta", bank.value, { bank.value = it })
            } else {
                Text("Nagt işgär: bank karta geçirilmeýär.", color = DzMuted, fontSize = 12.sp)
            }
            DzDecimalInput("Awans", advance.value, { advance.value = it })
            DzDecimalInput("Bonus", bonus.value, { bonus.value = it })
            DzInput(notes.value, { notes.value = it }, "Bellik", singleLine = false, minLines = 3)
        }
    }

    // The single SalaryDialog value means only one dialog shows at a time. The three form branches
    // render only once a report is loaded, so a dialog opened before the first load appears when
    // data arrives.
    when (dialog) {
        null -> Unit
        // The status sheet needs no loaded report. It receives the preset person id and fixed-mode
        // flag that openStatus stored, and on confirm the report is refreshed and the sheet
        // closed.
        SalaryDialog.STATUS -> StatusSheet(repository, year, month, data?.monthLabel, statusFilter.value, statusDialog.value, { dialog = null }, {
            state.refresh()
            dialog = null
        })
        // Form fields are remembered without keys. They persist while the sheet stays open, and
        // closing drops this branch from composition, so the next opening starts from the defaults
        // again.
        SalaryDialog.ZAMENA -> if (data != null) {
            val fromTeacherId = remember { mutableStateOf(0) }
            val toTeacherId = remember { mutableStateOf(0) }
            val classId = remember { mutableStateOf(0) }
            val date = remember { mutableStateOf(DzDates.todayIso()) }
            // Defaults are two hours at 40 TMT per hour, dated today.
            val hours = remember { mutableStateOf(2) }
            val rate = remember { mutableStateOf(40) }
            val notes = remember { mutableStateOf("") }
            val saving = remember { mutableStateOf(false) }
            // Classes come from the absent teacher's row. The class list is empty until that
            // teacher is chosen and follows each new choice.
            val teacher = data.teachers.firstOrNull { it.teacherId == fromTeacherId.value }
            val classes = teacher?.classes ?: emptyList()
            // Save stays disabled until the absent teacher, the replacement and the class are all
            // chosen (ids above 0) and the two teachers differ.
            DzFormSheet(
                "Zamena goş",
                { dialog = null },
                saving = saving.value,
                canSave = fromTeacherId.value > 0 && toTeacherId.value > 0 && classId.value > 0 && fromTeacherId.value != toTeacherId.value,
                onSave = {
                    saving.value = true
                    scope.launch {
                        // RecordSubstitutionAction receives every field holder plus the report
                        // state and dialogState.
                        RecordSubstitutionAction(repository, fromTeacherId, toTeacherId, classId, date, hours, rate, notes, state, dialogState, saving)()
                    }
                },
            ) {
                // The same report is passed for both the month label and the teacher lists.
                salariesFormContent(data, data, classes, fromTeacherId, classId, toTeacherId, date, hours, rate, notes)
            }
        }
        // Advance dialog over every teacher and fixed-staff person. targets is rebuilt only when a
        // new report object arrives.
        SalaryDialog.AWANS -> if (data != null) {
            val targets = remember(data) { data.payrollTargets() }
            val targetId = remember { mutableStateOf(0) }
            val amount = remember { mutableStateOf("") }
            val note = remember { mutableStateOf("") }
            val saving = remember { mutableStateOf(false) }
            val target = targets.firstOrNull { it.id == targetId.value }
            // Empty or unparseable text counts as 0.0, which keeps Save disabled; Save needs a
            // chosen person and an amount above zero. Example: "150" for a person whose advance is
            // 200 enables Save, and the form previews a new total of 350.
            val parsedAmount = DzNum.parse(amount.value) ?: 0.0
            DzFormSheet(
                "Awans bermek",
                { dialog = null },
                "Awans ber",
                saving = saving.value,
                canSave = target != null && parsedAmount > 0.0,
                onSave = {
                    val target = target ?: return@DzFormSheet
                    saving.value = true
                    scope.launch {
                        // onSave reads target again and returns if it is null. It then passes the
                        // already parsed amount rather than the raw text.
                        SaveAdvanceInputAction(repository, target, parsedAmount, note.value, yearState, monthState, state, dialogState, saving)()
                    }
                },
            ) {
                // PayrollFormContent writes the chosen id, the amount text and the note back
                // through the three holders.
                PayrollFormContent(data, targets, target, parsedAmount, targetId, amount, note)
            }
        }
        // The title counts the days the report already excludes. Adding and deleting happen inside
        // the content; no sheet save action is given.
        SalaryDialog.HOLIDAYS -> if (data != null) {
            // The date starts empty, which keeps the add button disabled until a date is picked.
            val date = remember { mutableStateOf("") }
            val reason = remember { mutableStateOf("") }
            val saving = remember { mutableStateOf(false) }
            DzFormSheet("Dynç günleri (${data.excludedDays.size})", { dialog = null }, onSave = null) {
                ExcludedDaysContent(scope, repository, state, data, date, reason, saving)
            }
        }
    }
}

// Opens the payroll status sheet, optionally preset for one person.
internal fun openStatus(
    statusPersonId: MutableState<Int?>,
    statusPreferFixed: MutableState<Boolean>,
    dialog: MutableState<SalaryDialog?>,
    teacherId: Int? = null,
    preferFixed: Boolean = false,
) {
    // A null teacherId is stored as is, so opening without a person clears a preset left by an
    // earlier call.
    statusPersonId.value = teacherId
    statusPreferFixed.value = preferFixed
    dialog.value = SalaryDialog.STATUS
}

// Marks one person's salary of the month paid or unpaid, then reloads the report.
internal fun togglePaid(
    scope: CoroutineScope,
    payingId: MutableState<Int?>,
    repository: ReportsRepository,
    year: MutableState<Int>,
    month: MutableState<Int>,
    state: ReportState<SalaryReportDto>,
    personId: Int,
    paid: Boolean,
) {
    // Set before the request so the card shows the busy style at once. It is cleared after success
    // and failure alike.
    payingId.value = personId
    scope.launch {
        // Year and month are read when the coroutine runs, so the mark goes to the period selected
        // at that moment. The request carries a one-person list.
        repository.markSalariesPaid(MarkSalaryPaidRequest(year.value, month.value, listOf(personId), paid))
            .onSuccess { state.refresh() }
            .onFailure { DzMessenger.error(it) }
        payingId.value = null
    }
}

// Adds the lazy list items of the salaries report: filters, totals, actions and the rows of the selected tab.
private fun androidx.compose.foundation.lazy.LazyListScope.salariesContent(
    repository: ReportsRepository,
    now: LocalDate,
    data: SalaryReportDto?,
    year: MutableState<Int>,
    month: MutableState<Int>,
    branchId: Int?,
    tab: String,
    query: String,
    dialog: MutableState<SalaryDialog?>,
    statusFilter: MutableState<Int?>,
    statusDialog: MutableState<Boolean>,
    payrollDialog: MutableState<PayrollTarget?>,
    payingId: MutableState<Int?>,
    scope: CoroutineScope,
    state: ReportState<SalaryReportDto>,
    stageOptions: List<FilterOption>,
    bonusStages: List<FilterOption>,
    bonus: StagesPerformanceReportDto?,
    onBranchChange: (Int?) -> Unit,
    onTabChange: (String) -> Unit,
    onQueryChange: (String) -> Unit,
    onBonusStagesChange: (List<FilterOption>) -> Unit,
) {
    val dto = data
    // The filters item is added even before the report loads, so period and branch can be changed
    // while loading or after an error.
    item(key = "filters") {
        DzCard {
            SalariesFilters(repository, now, year.value, month.value, branchId, { year.value = it }, { month.value = it }, onBranchChange)
        }
    }

    // Without a report, nothing past the filters is added.
    if (dto == null) return

    item(key = "kpi") {
        val accent = Color(0xFF2563EB)
        // The payroll cards show teachers and staff separately. The bank and cash cards each add
        // the teacher and staff totals.
        DzKpiGrid(items = listOf(
            Triple("Mugallymlar aýlygy", "${DzNum.fmt(dto.totalTeachersPayroll)} TMT", DzTeal),
            Triple("Işgärler aýlygy", "${DzNum.fmt(dto.totalStaffPayroll)} TMT", DzNavy),
            Triple("Bank karta", "${DzNum.fmt(dto.totalTeachersBankCard + dto.totalStaffBankCard)} TMT", accent),
            Triple("Nagt", "${DzNum.fmt(dto.totalTeachersCash + dto.totalStaffCash)} TMT", Color(0xFF16A34A))
        ))
    }

    // Opens the same two dialogs as the toolbar entries, as buttons of equal width.
    item(key = "actions") {
        Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
            DzButton(
                text = "Zamena",
                leadingIcon = Icons.Default.SwapHoriz,
                outlined = true,
                modifier = Modifier.weight(1f),
                onClick = { dialog.value = SalaryDialog.ZAMENA }
            )
            DzButton(
                text = "Awans",
                leadingIcon = Icons.Default.Payments,
                outlined = true,
                modifier = Modifier.weight(1f),
                onClick = { dialog.value = SalaryDialog.AWANS }
            )
        }
    }

    // A null month label leaves only the day counts after the separator.
    item(key = "days") {
        Text(
            text = "${dto.monthLabel ?: ""} · ${dto.totalCalendarDays} gün · ${dto.excludedHolidaysCount} dynç güni",
            color = DzMuted,
            fontSize = 12.sp
        )
    }

    item(key = "tabs") {
        SalariesTabChips(dto, tab, onTabChange)
    }

    // Search applies to the teacher and bonus tabs and uses one shared query, so text typed on one
    // tab also filters the other. The staff tab has no search field and ignores the query.
    if (tab == "teachers") {
        item(key = "search") {
            DzSearchField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = "Mugallym ýa-da şahamça..."
            )
        }
        // A blank query keeps every row. Otherwise a row stays when the teacher name or branch
        // name contains the query, ignoring case. A null branch becomes "", which never contains a
        // non-blank query. Example: query "ali" keeps any teacher whose name contains "ALI".
        val teacherRows = dto.teachers.filter {
            query.isBlank() ||
                it.teacherName.contains(query, ignoreCase = true) ||
                it.branchName.orEmpty().contains(query, ignoreCase = true)
        }
        // Keys carry a tab prefix ("t", "b", "s"), so rows of different tabs never share a
        // lazy-list key even when ids match. The key also ties each card's saved expanded flag to
        // its teacher.
        items(teacherRows.size, key = { "t${teacherRows[it].teacherId}" }) { index ->
            val t = teacherRows[index]
            TeacherSalaryCard(
                dto = t,
                highlighted = payingId.value == t.teacherId,
                onTogglePaid = ToggleTeacherPaidAction(t, scope, payingId, repository, year, month, state),
                onStatusClick = OpenTeacherStatusAction(t, statusFilter, statusDialog, dialog),
                onBankClick = SetTeacherPayrollTargetAction(t, payrollDialog),
            )
        }
    } else if (tab == "bonus") {
        // Stage filter and search for the bonus tab. A new selection goes back through
        // onBonusStagesChange and so re-runs the bonus load in the screen.
        item(key = "bonusFilters") {
            DzCard {
                Text(
                    "Saýlanan tapgyrlarda mugallymlaryň toparlaryndan gelen jemi tölegler, zähmet haky we arassa peýdadan bonus hasaplaşygy.",
                    color = DzMuted,
                    fontSize = 11.sp
                )
                // Current stages get a suffix in their option label.
                DzMultiSelect(
                    label = "Tapgyrlar",
                    options = stageOptions,
                    selected = bonusStages,
                    onChange = onBonusStagesChange,
                    optionLabel = { "${it.name}${if (it.isCurrent) " (Işjeň)" else ""}" },
                    modifier = Modifier.padding(top = 6.dp)
                )
                DzSearchField(
                    value = query,
                    onValueChange = onQueryChange,
                    placeholder = "Mugallym ýa-da şahamça...",
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
        // Bonus totals and rows appear only after a bonus result has loaded.
        bonus?.let { data ->
            item(key = "bonusKpi") {
                // The profit card turns red when total net profit is negative; zero counts as
                // non-negative.
                DzKpiGrid(items = listOf(
                    Triple("Toplanan okuw tölegi (girdeji)", "${DzNum.fmt(data.totalCollectedRevenue)} TMT", DzTeal),
                    Triple("Jemi zähmet haky (çykdajy)", "${DzNum.fmt(data.totalSalaries)} TMT", DzOrange),
                    Triple("Arassa girdeji", "${DzNum.fmt(data.totalNetProfit)} TMT", if (data.totalNetProfit >= 0.0) Color(0xFF16A34A) else DzRed),
                    Triple("Okuwçy / topar", "${data.totalStudents} / ${data.totalClasses}", Color(0xFF2563EB))
                ))
            }
            // Same name-or-branch filter as the teacher tab.
            val bonusRows = data.teachers.filter {
                query.isBlank() ||
                    it.teacherName.contains(query, ignoreCase = true) ||
                    it.branchName.orEmpty().contains(query, ignoreCase = true)
            }
            items(bonusRows.size, key = { "b${bonusRows[it].teacherId}" }) { index ->
                StageBonusItem(bonusRows).invoke(this, index)
            }
        }
    } else {
        // The staff tab shows a note item, then one row per fixed-staff person, with no query
        // filtering.
        item(key = "staffFormula", content = ComposableSingletonsSalariesReportScreenKt.formulaNote)
        // SalaryRowItemContent is given the whole staff list and the shared holders, then invoked
        // with the row index.
        items(dto.fixedStaff.size, key = { "s${dto.fixedStaff[it].userId}" }) { index ->
            SalaryRowItemContent(dto.fixedStaff, scope, repository, state, statusFilter, statusDialog, dialog, payrollDialog, payingId, year, month)
                .run { invoke(index) }
        }
    }
}

// Year and month selectors side by side, with the branch filter below them.
@Composable
private fun ColumnScope.SalariesFilters(
    repository: ReportsRepository,
    selectedDate: LocalDate,
    selectedYear: Int,
    selectedMonth: Int,
    selectedBranchId: Int?,
    onYearSelected: (Int) -> Unit,
    onMonthSelected: (Int) -> Unit,
    onBranchSelected: (Int?) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Year options run from three years before to one year after the current year, five
        // entries in all.
        DzSelect(
            label = "Ýyl",
            options = (selectedDate.year - 3..selectedDate.year + 1).toList(),
            selected = selectedYear,
            onSelect = onYearSelected,
            optionText = { it.toString() },
            modifier = Modifier.weight(1f),
        )
        // Months are 1 to 12, zero-padded, so 3 shows as "03".
        DzSelect(
            label = "Aý",
            options = (1..12).toList(),
            selected = selectedMonth,
            onSelect = onMonthSelected,
            optionText = { it.toString().padStart(2, '0') },
            modifier = Modifier.weight(1f),
        )
    }
    BranchFilterSelect(repository = repository, selectedId = selectedBranchId, onSelected = onBranchSelected, modifier = Modifier.padding(top = 8.dp))
}

@Composable
private fun LazyItemScope.SalariesTabChips(dto: SalaryReportDto, selectedTab: String, onTabSelected: (String) -> Unit) {
    // Labels count the loaded teacher and fixed-staff rows. Any key other than "teachers" and
    // "staff" gets the bonus label.
    DzFilterChips(
        options = listOf("teachers", "staff", "bonus"),
        selected = selectedTab,
        onSelect = onTabSelected,
        optionText = {
            when (it) {
                "teachers" -> "Mugallymlar (${dto.teachers.size})"
                "staff" -> "Fiks aýlykly işgärler (${dto.fixedStaff.size})"
                else -> "Tapgyrlar boýunça bonus"
            }
        },
    )
}

@Composable
private fun ColumnScope.salariesFormContent(
    report: SalaryReportDto,
    teacherReport: SalaryReportDto,
    classDetails: List<TeacherClassSalaryDetailDto>,
    teacherIdState: androidx.compose.runtime.MutableState<Int>,
    classIdState: androidx.compose.runtime.MutableState<Int>,
    replacementIdState: androidx.compose.runtime.MutableState<Int>,
    dateState: androidx.compose.runtime.MutableState<String>,
    hoursState: androidx.compose.runtime.MutableState<Int>,
    tmtState: androidx.compose.runtime.MutableState<Int>,
    descriptionState: androidx.compose.runtime.MutableState<String>,
) {
    // A null month label leaves only the trailing text.
    Text("${report.monthLabel.orEmpty()} aýy üçin", color = dzMuted, fontSize = 12.sp)
    // Choosing the absent teacher also resets the class to 0. The class list belongs to that
    // teacher, so an old class id would not be in it.
    DzSelect(
        label = "Gatnaşmadyk mugallym",
        items = teacherReport.teachers,
        selected = teacherReport.teachers.firstOrNull { it.teacherId == teacherIdState.value },
        onSelect = {
            teacherIdState.value = it.teacherId
            classIdState.value = 0
        },
        itemLabel = { it.teacherName },
        required = true,
    )
    // Disabled until an absent teacher is chosen. The selection is looked up in the current list,
    // so id 0 shows nothing selected.
    DzSelect(
        label = "Synp",
        items = classDetails,
        selected = classDetails.firstOrNull { it.classId == classIdState.value },
        enabled = teacherIdState.value > 0,
        onSelect = { classIdState.value = it.classId },
        itemLabel = { it.className },
        required = true,
    )
    // The absent teacher is left out of the choices, but the selection is looked up in the full
    // list. If the absent teacher later becomes the current replacement, that name stays shown,
    // and the screen's canSave rule blocks the pair.
    DzSelect(
        label = "Zamena mugallym",
        items = teacherReport.teachers.filter { it.teacherId != teacherIdState.value },
        selected = teacherReport.teachers.firstOrNull { it.teacherId == replacementIdState.value },
        onSelect = { replacementIdState.value = it.teacherId },
        itemLabel = { it.teacherName },
        required = true,
    )
    DzDatePicker(label = "Sene", value = dateState.value, onValueChange = { dateState.value = it }, required = true)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Hours are bounded 1 to 12 and the hourly rate 0 to 500 through DzNumberInput's min and
        // max.
        DzNumberInput(
            label = "Sagat",
            value = hoursState.value,
            onValueChange = { hoursState.value = it },
            min = 1,
            max = 12,
            modifier = Modifier.weight(1f),
        )
        DzNumberInput(
            label = "TMT/sag",
            value = tmtState.value,
            onValueChange = { tmtState.value = it },
            min = 0,
            max = 500,
            modifier = Modifier.weight(1f),
        )
    }
    DzInput(value = descriptionState.value, onValueChange = { descriptionState.value = it }, label = "Sebäbi")
}

@Composable
private fun ColumnScope.PayrollFormContent(
    dto: SalaryReportDto,
    list: List<PayrollTarget>,
    target: PayrollTarget?,
    d: Double,
    state1: MutableState<Int>,
    state2: MutableState<String>,
    state3: MutableState<String>,
) {
    val monthLabel = dto.monthLabel
    run {
        Text(
            (monthLabel ?: "") + " aýynyň aýlygyndan tutulýar.",
            color = dzMuted, fontSize = 12.sp
        )
        // state1 holds the chosen person's id, state2 the amount text and state3 the note. Picking
        // a person writes only the id, and the screen resolves the target from it on the next
        // composition.
        DzSelect(
            label = "Mugallym / işgär", options = list,
            selected = target,
            onSelect = { s -> state1.value = s.id },
            optionLabel = { s -> s.name },
            isRequired = true
        )
        // The month's current advance shows once a person is chosen.
        if (target != null) Text(
            "Şu aýda berlen awans: ${DzNum.fmt(target.advance)} TMT",
            color = dzNavy, fontSize = 13.sp
        )
        DzDecimalInput(
            label = "Berilýän awans (TMT)",
            value = state2.value,
            onValueChange = { s -> state2.value = s })
        // The new-total preview shows only for a chosen person and an amount above zero. d is the
        // amount already parsed by the screen.
        if (target != null && d > 0) Text(
            "Täze jemi awans: ${DzNum.fmt(target.advance + d)} TMT",
            color = dzTeal, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
        )
        DzInput(
            value = state3.value,
            onValueChange = { s -> state3.value = s },
            label = "Bellik (hökmany däl)"
        )
        Unit
    }
}

/** Konfigurim i raporteve: marrim ditët me pushim. */
@Composable
private fun ColumnScope.ExcludedDaysContent(
    scope: CoroutineScope,
    repository: ReportsRepository,
    report: ReportState<SalaryReportDto>,
    dto: SalaryReportDto,
    dateState: MutableState<String>,
    reasonState: MutableState<String>,
    pending: MutableState<Boolean>,
) {
    DzDatePicker(
        label = "Sene", value = getDateText(dateState),
        onValueChange = { s -> dateState.value = s },
        isRequired = true
    )
    DzInput(
        value = getReasonText(reasonState),
        onValueChange = { s -> reasonState.value = s },
        label = "Sebäbi", placeholder = "Baýramçylyk..."
    )
    // The button is enabled only when a date is set. The pending flag is raised before the
    // coroutine starts and handed to AddExcludedDayAction with the date, reason and report
    // holders.
    DzButton(
        "Goş", onClick = {
            setPending(pending, true)
            scope.launch { AddExcludedDayAction(repository, dateState, reasonState, report, pending)() }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = getDateText(dateState).isNotBlank(), loading = isPending(pending)
    )
    HorizontalDivider()
    // One row per day already excluded in the loaded report, with the date shown through
    // DzDates.toDmy.
    for (dto2 in dto.excludedDays) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val toDmy = DzDates.toDmy(dto2.date)
            Text(
                toDmy,
                modifier = Modifier.padding(end = 8.dp),
                color = dzNavy, fontSize = 13.sp
            )
            // A null reason shows as empty text.
            val reason = dto2.reason
            Text(
                reason ?: "",
                modifier = Modifier.weight(1f),
                color = dzMuted, fontSize = 12.sp
            )
            // Deleting starts its own coroutine and uses no pending flag, so the button stays
            // active while the request runs.
            TextButton(
                onClick = { scope.launch { DeleteExcludedDayAction(repository, dto2, report)() } }
            ) {
                Text("Poz")
            }
            Unit
        }
    }
}

/**
 * Thin accessors ExcludedDaysContent uses to read and write its holders.
 */
private fun isPending(pending: MutableState<Boolean>) =
    pending.value

private fun setPending(pending: MutableState<Boolean>, value: Boolean) {
    pending.value = value
}

private fun getDateText(dateText: MutableState<String>) =
    dateText.value

private fun getReasonText(reasonText: MutableState<String>) =
    reasonText.value

/**
 * Sets one person's pay status, rate range, official flag and fixed salary for the given year and
 * month. It loads its own people list and keeps its own form state; onConfirm is handed to
 * saveTeacherStatus, while onDismiss closes without saving.
 */
@Composable
private fun StatusSheet(
    repository: ReportsRepository,
    year: Int,
    month: Int,
    statusText: String?,
    initialPersonId: Int?,
    preferFixed: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The sheet's own scope cancels a running save if the sheet leaves composition.
    val scope = rememberCoroutineScope()
    val people = remember { mutableStateOf<List<PayrollPersonDto>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val personId = remember { mutableStateOf(0) }
    // Defaults match the "Mugallym" preset (40 to 60), and the fixed salary starts as "0".
    val statusKey = remember { mutableStateOf("Mugallym") }
    val minRate = remember { mutableStateOf(40) }
    val maxRate = remember { mutableStateOf(60) }
    val official = remember { mutableStateOf(true) }
    val fixedSalary = remember { mutableStateOf("0") }
    val saving = remember { mutableStateOf(false) }

    // Loads the people of the month once and preselects the initial person, if any.
    LaunchedEffect(Unit) {
        val result = repository.getPayrollPeople(year, month)
        if (result.isSuccess) {
            val list = result.getOrDefault(emptyList())
            people.value = list
            // A preset id missing from the loaded list leaves the form at its defaults.
            val dto = initialPersonId?.let { pid -> list.find { it.userId == pid } }
            if (dto != null) {
                statusSheetApplyPerson(personId, statusKey, minRate, maxRate, official, fixedSalary, dto)
                // Fixed mode is forced after the person is applied, so with preferFixed an hourly
                // person opens in fixed mode, with their stored rates left in the rate fields.
                if (preferFixed && statusKey.value != "Fiks") {
                    statusKey.value = "Fiks"
                }
            }
        }
        // A failure shows a fixed message, not the exception. loading is cleared either way, so
        // the person label drops its loading note.
        result.exceptionOrNull()?.let { DzMessenger.show("Işgärleriň sanawyny ýükläp bolmady") }
        loading.value = false
    }

    // yarymFiks is true whenever the chosen status is "Fiks". It switches both the form layout and
    // the save rule.
    val yarymFiks = statusKey.value == "Fiks"
    // Null when the text does not parse.
    val fixedSalaryValue = DzNum.parse(fixedSalary.value)
    // Save needs a chosen person. In fixed mode the amount must also parse to zero or more, so "0"
    // is accepted and text that fails to parse is not. Outside fixed mode the amount text is
    // ignored.
    DzFormSheet(
        title = "Aýlyk statusy",
        onDismiss = onDismiss,
        saving = saving.value,
        canSave = personId.value > 0 && (!yarymFiks || (fixedSalaryValue != null && fixedSalaryValue >= 0.0)),
        onConfirm = remember(scope, repository, year, month, yarymFiks, fixedSalaryValue, onConfirm) {
            {
                // The save lambda is remembered with the plain values it captures as keys. The
                // form values go in as holders, which saveTeacherStatus reads when it runs, so
                // they need not be keys.
                saving.value = true
                scope.launch { saveTeacherStatus(
                repository,
                year,
                month,
                yarymFiks,
                fixedSalaryValue,
                personId,
                statusKey,
                minRate,
                maxRate,
                official,
                onConfirm,
                saving
                ) }
            }
        },
        content = {
            statusSheetContent(
                StatusSheetUi(personId.value, statusKey.value, minRate.value, maxRate.value, official.value, fixedSalary.value),
                loading.value,
                statusText,
                yarymFiks,
                people.value,
                { personId.value = it },
                { statusKey.value = it },
                { minRate.value = it },
                { maxRate.value = it },
                { official.value = it },
                { fixedSalary.value = it },
            )
        },
    )
}

// Fills the status form from the person's current payroll settings, as the sheet's person picker does.
private fun statusSheetApplyPerson(
    personId: MutableState<Int>,
    statusKey: MutableState<String>,
    minRate: MutableState<Int>,
    maxRate: MutableState<Int>,
    official: MutableState<Boolean>,
    fixedSalary: MutableState<String>,
    p: PayrollPersonDto,
) {
    personId.value = p.userId
    // Fixed-salary people get "Fiks". Otherwise the status name is used only when it matches a
    // preset key, and a null or unknown name becomes "Mugallym".
    statusKey.value = if (p.isFixedSalary) "Fiks" else p.statusName?.takeIf { name -> statusPresets.any { it.key == name } } ?: "Mugallym"
    // Rates are truncated to whole numbers, so 45.9 becomes 45.
    minRate.value = p.minHourlyRate.toInt()
    maxRate.value = p.maxHourlyRate.toInt()
    official.value = p.isOfficial
    // A missing fixed salary shows as the formatted 0.0.
    fixedSalary.value = DzNum.fmt(p.fixedBaseSalary ?: 0.0)
}

/**
 * Snapshot of the form values handed to statusSheetContent on each composition. Edits go back
 * through the callbacks, not through this object.
 */
internal data class StatusSheetUi(
    val selectedUserId: Int,
    val statusKey: String,
    val minRate: Int,
    val maxRate: Int,
    val official: Boolean,
    val fixedText: String,
)

@Composable
internal fun ColumnScope.statusSheetContent(
    uiState: StatusSheetUi,
    isLoading: Boolean,
    statusNote: String?,
    showFixedNote: Boolean,
    people: List<PayrollPersonDto>,
    onSelectedUserIdChange: (Int) -> Unit,
    onStatusKeyChange: (String) -> Unit,
    onMinRateChange: (Int) -> Unit,
    onMaxRateChange: (Int) -> Unit,
    onOfficialChange: (Boolean) -> Unit,
    onFixedTextChange: (String) -> Unit,
) {
    // Fills the form from the chosen person's current payroll settings;
    // an unknown status name falls back to "Mugallym"
    fun applyPerson(p: PayrollPersonDto) {
        onSelectedUserIdChange(p.userId)
        onStatusKeyChange(
            if (p.isFixedSalary) "Fiks"
            else p.statusName?.takeIf { name -> statusPresets.any { it.key == name } } ?: "Mugallym"
        )
        onMinRateChange(p.minHourlyRate.toInt())
        onMaxRateChange(p.maxHourlyRate.toInt())
        onOfficialChange(p.isOfficial)
        onFixedTextChange(DzNum.fmt(p.fixedBaseSalary ?: 0.0))
    }

    // Person dropdown
    DzSelect(
        label = if (isLoading) "Mugallym / işgär (ýüklenýär...)" else "Mugallym / işgär",
        items = people,
        selected = people.firstOrNull { it.userId == uiState.selectedUserId },
        onSelect = { applyPerson(it) },
        itemLabel = { p ->
            val statusSuffix = when {
                // Fixed-salary people show their fixed amount in the label; others show their
                // status name when present.
                p.isFixedSalary -> " · Fiks: ${DzNum.fmt(p.fixedBaseSalary ?: 0.0)} TMT"
                p.statusName != null -> " · ${p.statusName}"
                else -> ""
            }
            "${p.name}$statusSuffix"
        },
        searchable = true,
    )

    // Status preset dropdown
    DzSelect(
        label = "Status",
        items = statusPresets,
        selected = statusPresets.firstOrNull { it.key == uiState.statusKey },
        onSelect = { preset ->
            onStatusKeyChange(preset.key)
            // The fixed-salary preset leaves the hourly rates untouched
            if (preset.key != "Fiks") {
                // Picking "Kömekçi" sets both rates to 40. The Fiks preset never writes rates, so
                // its 0 and 0 are never applied.
                onMinRateChange(preset.min)
                onMaxRateChange(preset.max)
            }
        },
        itemLabel = { it.label },
    )

    /**
     * showFixedNote is the screen's fixed-mode flag. The fixed amount replaces the rate inputs,
     * and the rates already in state are left untouched.
     */
    if (showFixedNote) {
        // Fixed salary mode: single amount input, no rate section
        DzDecimalInput(
            label = "Bellenen aýlyk (TMT)",
            value = uiState.fixedText,
            onValueChange = onFixedTextChange,
        )
        // statusNote carries the month label; a null label leaves just the surrounding text.
        Text(
            "Fiks aýlykly işgärler \"Fiks aýlykly\" sahypasynda görkezilýär, sagat boýunça hasaplanmaýar. ${statusNote ?: ""} aýyndan başlap güýje girýär.",
            color = dzMuted,
            fontSize = 11.sp,
        )
    } else {
        // Min / Max rates side by side
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both rate inputs take 10 to 150.
            DzNumberInput(
                label = "Min TMT/sag",
                value = uiState.minRate,
                onValueChange = onMinRateChange,
                min = 10, max = 150,
                modifier = Modifier.weight(1f),
            )
            DzNumberInput(
                label = "Max TMT/sag",
                value = uiState.maxRate,
                onValueChange = onMaxRateChange,
                min = 10, max = 150,
                modifier = Modifier.weight(1f),
            )
        }
    }

    // Official employment toggle
    DzCheckboxRow(
        label = "Resmi işgär (bank karta we nagt)",
        checked = uiState.official,
        onCheckedChange = onOfficialChange,
    )
    Text(
        "Nagt bolsa bank karta geçirilmeýär, ähli zähmet haky nagt tölenýär.",
        color = dzMuted,
        fontSize = 11.sp,
    )
}

/**
 * Paid-status row with a toggle button. secondary comes from the caller; the teacher card passes
 * its highlighted flag.
 */
@Composable
internal fun PaidRow(
    paid: Boolean,
    paidDate: String?,
    paidNote: String?,
    secondary: Boolean,
    onClick: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            if (paid) {
                DzChip(
                    "\u2713 Tölendi",
                    Color(0xFF047857),
                    Color(0xFFECFDF5)
                )
                // The paid time shows only when present. A non-blank note is appended in
                // parentheses, so note "X" gives " (X)".
                if (!paidDate.isNullOrBlank()) {
                    val noteS = paidNote?.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()
                    Text(
                        DzDates.toDmyTime(paidDate) + noteS,
                        fontSize = 11.sp,
                        color = dzMuted
                    )
                }
            } else {
                DzChip("\u23F3 Garaşylýar")
            }
        }
        // When paid, the button unmarks and is styled as danger; when unpaid, it marks and is
        // styled as primary.
        DzButton(
            if (paid) "Belligi aýyr" else "Tölendi",
            onClick = onClick,
            secondary = secondary,
            danger = paid,
            primary = !paid
        )
    }
}

@Composable
internal fun StageBonusCard(dto: StagePerformanceTeacherDto) {
    // Plain remember, so the expansion resets once the lazy item leaves composition, unlike
    // TeacherSalaryCard's rememberSaveable.
    val expanded = remember { mutableStateOf(false) }
    val accent = Color(0xFF16A34A)

    DzCard {
        StageBonusCardContent(dto, accent, expanded)
    }
}

// Getter and setter of the card's expanded state.
private fun stageBonusCardLambda1(state1: androidx.compose.runtime.MutableState<Boolean>) = state1.value

private fun stageBonusCardLambda2(state1: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state1.value = value
}

// Body of the stage bonus card: teacher details, pay figures and the expandable class list.
@Composable
private fun ColumnScope.StageBonusCardContent(
    dto: StagePerformanceTeacherDto,
    positiveColor: Color,
    expanded: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(1f)) {
            Text(dto.teacherName, color = DzNavy, fontWeight = FontWeight.Bold)
            // Status, branch and phone are joined with nulls and blank values dropped, so no empty
            // segments appear.
            Text(
                listOfNotNull(dto.statusName, dto.branchName, dto.mobilePhone)
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                color = DzMuted,
                fontSize = 12.sp,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // The suggested bonus is shown as received; this card does not compute it.
            Text("${DzNum.fmt(dto.suggestedBonus)} TMT", color = Color(0xFF15803D), fontWeight = FontWeight.Bold)
            Text("Maslahat bonus (5%)", color = DzMuted, fontSize = 10.sp)
        }
    }

    HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
    Text(
        "${dto.totalClasses} topar · ${dto.totalStudents} okuwçy",
        color = DzMuted,
        fontSize = 12.sp,
    )
    Text(
        "Toplanan töleg: ${DzNum.fmt(dto.totalRevenue)} TMT",
        color = DzNavy,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Zähmet haky: ${DzNum.fmt(dto.totalSalary)} TMT",
            modifier = Modifier.weight(1f),
            color = DzOrange,
            fontSize = 12.sp,
        )
        // Ratio bands: up to 35 uses the positive colour, above 35 up to 45 orange, above 45 red.
        // So 40.0 is orange, and exactly 35.0 stays positive.
        val chipColor = when {
            dto.salaryRatio <= 35.0 -> positiveColor
            dto.salaryRatio <= 45.0 -> DzOrange
            else -> DzRed
        }
        DzChip(text = "${DzNum.fmt(dto.salaryRatio)}%", color = chipColor)
    }
    // A zero margin counts as positive.
    Text(
        "Arassa peýda: ${DzNum.fmt(dto.netMargin)} TMT",
        color = if (dto.netMargin >= 0.0) positiveColor else DzRed,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )

    // Per-class details are drawn only while expanded.
    if (stageBonusCardLambda1(expanded)) {
        dto.classes.forEach { cls ->
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            Text(
                listOfNotNull(cls.stageName, cls.className, cls.subjectName).joinToString(" · "),
                color = DzNavy,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "${cls.studentCount} okuwçy · Nyrhy: ${DzNum.fmt(cls.coursePrice)} · Töleg: ${DzNum.fmt(cls.collectedRevenue)} · Haky: ${DzNum.fmt(cls.classEarnings)}",
                color = DzMuted,
                fontSize = 11.sp,
            )
            Text(
                "Arassa peýda: ${DzNum.fmt(cls.netMargin)} TMT",
                color = if (cls.netMargin >= 0.0) positiveColor else DzRed,
                fontSize = 11.sp,
            )
        }
    }
    // The toggle shows only when there are classes.
    if (dto.classes.isNotEmpty()) {
        Text(
            if (stageBonusCardLambda1(expanded)) "Gizle" else "Toparlar (${dto.classes.size})",
            modifier = Modifier
                .padding(top = 6.dp)
                .clickable { stageBonusCardLambda2(expanded, !stageBonusCardLambda1(expanded)) },
            color = DzTeal,
            fontSize = 12.sp,
        )
    }
}

/**
 * One teacher's salary card: cash to pay, status chips that open the status sheet, the month's
 * earnings breakdown, an expandable class list, the payroll-input button and the paid row.
 */
@Composable
private fun TeacherSalaryCard(
    dto: TeacherSalaryRowDto,
    highlighted: Boolean,
    onTogglePaid: () -> Unit,
    onStatusClick: () -> Unit,
    onBankClick: () -> Unit,
) {
    // rememberSaveable inside a lazy item is restored by item key, so the flag survives scrolling
    // away and back.
    var expanded by rememberSaveable { mutableStateOf(false) }
    DzCard {
        Row(verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.teacherName, fontWeight = FontWeight.Bold, color = DzNavy)
                Text(
                    listOfNotNull(dto.branchName, dto.mobilePhone).joinToString(" · "),
                    fontSize = 12.sp, color = DzMuted,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("${DzNum.fmt(dto.netCashToPay)} TMT", fontWeight = FontWeight.Bold, color = DzTeal)
                Text("Nagt beriljek", fontSize = 10.sp, color = DzMuted)
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Shows the status name, or a dash when null, followed by its rate range. The chip and
            // the link beside it both open the status sheet.
            DzChip(
                "${dto.statusName ?: "—"} (${DzNum.fmt(dto.statusMinRate)}-${DzNum.fmt(dto.statusMaxRate)})",
                DzOrange,
                modifier = Modifier.clickable(onClick = onStatusClick),
            )
            // A server-provided text wins; otherwise the label follows isOfficial.
            DzChip(dto.officialStatusText ?: if (dto.isOfficial) "Resmi" else "Nagt")
            Spacer(Modifier.weight(1f))
            Text(
                "Statusy üýtget",
                modifier = Modifier.clickable(onClick = onStatusClick),
                color = DzTeal,
                fontSize = 12.sp,
            )
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
        Text(
            "${dto.totalActiveClasses} topar · ${DzNum.fmt(dto.regularHoursWorked)} sagat · Esasy hak: ${DzNum.fmt(dto.baseTeachingEarnings)}",
            fontSize = 12.sp, color = DzNavy,
        )
        // Shows substitution earnings with their hours, then the absence deduction with its hours.
        Text(
            "Zamena: +${DzNum.fmt(dto.substitutionBonusEarnings)} (${dto.substitutedHoursGiven} sag) / -${DzNum.fmt(dto.absentHoursDeduction)} (${dto.absentHoursSubstitutedByOther} sag)",
            fontSize = 12.sp, color = DzMuted,
        )
        Text(
            "Jemi gazanç: ${DzNum.fmt(dto.grossSalary)} TMT",
            fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = DzNavy,
        )
        Text(
            "Bank: ${DzNum.fmt(dto.bankCardTransferAmount)} · Awans: ${DzNum.fmt(dto.advanceDeduction)} · Bonus: ${DzNum.fmt(dto.bonusAmount)}",
            fontSize = 12.sp, color = DzMuted,
        )
        if (expanded) {
            dto.classes.forEach { c ->
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                Text(c.className, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = DzNavy)
                // Per class: students, hours worked of total course hours, applied rate and the
                // resulting class pay.
                Text(
                    "${c.studentCount} talyp · ${DzNum.fmt(c.monthHoursWorked)}/${c.totalCourseHours} sag · ${DzNum.fmt(c.appliedClampedRate)} TMT/sag → ${DzNum.fmt(c.classEarnings)} TMT",
                    fontSize = 11.sp, color = DzMuted,
                )
                // The lesson-day line shows only when the month has lesson days. The share suffix
                // appears only when more than one teacher shares the class, so 3 gives " ÷ 3
                // mugallym".
                if (c.lessonDaysInMonth > 0) {
                    val mugallymSuffix = if (c.teacherShareCount > 1) " ÷ ${c.teacherShareCount} mugallym" else ""
                    Text(
                        "${c.lessonDaysInMonth} gün × ${DzNum.fmt(c.hoursPerLessonDay)} sag$mugallymSuffix",
                        fontSize = 11.sp, color = DzMuted,
                    )
                }
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Without classes, a spacer keeps the button on the right.
            if (dto.classes.isNotEmpty()) {
                Text(
                    if (expanded) "Gizle" else "Synplar (${dto.classes.size})",
                    modifier = Modifier.weight(1f).clickable { expanded = !expanded },
                    color = DzTeal, fontSize = 12.sp,
                )
            } else {
                Spacer(Modifier.weight(1f))
            }
            DzButton("Bank/Awans/Bonus", onBankClick, compact = true)
        }
        // highlighted becomes PaidRow's secondary flag while this teacher's paid request runs, and
        // paidByName is passed as the note.
        PaidRow(dto.isPaid, dto.paidAt, dto.paidByName, highlighted, onTogglePaid)
    }
}

// Small state-setter helpers that the screen's event lambdas call to write new
// values into remembered state.

private fun setReportState41(state: MutableState<StagesPerformanceReportDto>, value: StagesPerformanceReportDto) {
    state.value = value
}

private fun setFilterListState38(state: MutableState<List<FilterOption>>, value: List<FilterOption>) {
    state.value = value
}

private fun setFilterListState35(state: MutableState<List<FilterOption>>, value: List<FilterOption>) {
    state.value = value
}

private fun setIntState32(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun setTextState29(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setIntState8(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun setTextState11(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState14(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setIntState20(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun setTextState60_2(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState60_5(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState60_8(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState60_11(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState63_11(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState63_20(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState64_6(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState64_9(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setPersonListState2(state: MutableState<List<PayrollPersonDto>>, value: List<PayrollPersonDto>) {
    state.value = value
}

internal fun setTextState65_2(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setTextState65_5(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setDialogState17(state: MutableState<SalaryDialog>, value: SalaryDialog) {
    state.value = value
}

private fun setTextStateStatus11(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextStateStatus23(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setTargetState26(state: MutableState<PayrollTarget>, value: PayrollTarget) {
    state.value = value
}
