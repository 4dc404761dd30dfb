/*
 * Compose form bodies for a monthly salary report, each of which posts one change for the given
 * year and month through ReportsRepository. A payroll editor opens whenever a PayrollTarget is
 * set, and a when over SalaryDialog picks one of three more sheets: substitution, advance or
 * excluded days. StatusSheet posts a month-wide adjustment. Every save follows the same order: set
 * saving, launch on the composition's coroutine scope, then on success show a message, clear the
 * dialog and call state.refresh(), on failure show the error, and always clear saving.
 * payrollTargets flattens the report's three staff lists into the targets the advance picker
 * offers.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzDecimalInput
import com.velsara.app.core.ui.components.DzEntityPicker
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.FilterOption
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import com.velsara.app.feature.reports.data.StagesPerformanceReportDto
import kotlinx.coroutines.launch


// The rest of SalariesReportScreen.2: its screen stands in ui/SalariesReportScreen.kt, and these dialog bodies take
// that screen's state as parameters; nothing calls them. They call repository methods that exist under other names (updatePayroll: saveSalaryInput,
// transferStudent: recordSubstitution, addExcludedDay: addSalaryExcludedDay) with fields that SalaryReportDto lacks
// (label, salaryId, accountants, managers); the screen builds the pieces' forms (SaveSalaryInputAction,
// RecordSubstitutionAction, PayrollFormContent, ExcludedDaysContent, the person StatusSheet) instead.
@Composable
private fun SalaryDialogBodies(
    repository: ReportsRepository,
    state: ReportState<SalaryReportDto>,
    year: Int,
    month: Int,
    dialogState: MutableState<SalaryDialog?>,
    payrollDialogState: MutableState<PayrollTarget?>,
) {
    // Coroutines launched here are tied to this composable, so a pending save is cancelled if the
    // bodies leave composition.
    val scope = rememberCoroutineScope()
    val data = state.data
    // Delegating to the caller's MutableState lets setting null here close the sheet in the
    // caller's UI as well.
    var dialog by dialogState
    var payrollDialog by payrollDialogState

    payrollDialog?.let { target ->
        var bank by remember(target) { mutableStateOf(DzNum.fmt(target.bank)) }
        var advance by remember(target) { mutableStateOf(DzNum.fmt(target.advance)) }
        var bonus by remember(target) { mutableStateOf(DzNum.fmt(target.bonus)) }
        var notes by remember(target) { mutableStateOf(target.notes) }
        var saving by remember(target) { mutableStateOf(false) }
        // The positional arguments are title, dismiss action, save label, save action and the
        // saving flag, followed by the form content.
        DzFormSheet(target.name, { payrollDialog = null }, "Sakla", {
            saving = true
            scope.launch {
                repository.updatePayroll(
                    target.kind,
                    target.id,
                    PayrollUpdateRequest(
                        year = year,
                        month = month,
                        bankAmount = DzNum.parse(bank)?.toDouble(),
                        advanceAmount = DzNum.parse(advance)?.toDouble(),
                        bonusAmount = DzNum.parse(bonus)?.toDouble(),
                        notes = notes.takeIf { it.isNotBlank() },
                    ),
                ).onSuccess {
                    DzMessenger.success("Aýlyk ýazgysy ýazyldy")
                    payrollDialog = null
                    state.refresh()
                }.onFailure { DzMessenger.error(it) }
                // This runs after whichever of onSuccess or onFailure fired, so saving is cleared
                // on both paths.
                saving = false
            }
        }, saving) {
            // The bank field is shown only for official staff, but bank is still initialised from
            // target.bank and sent in the request either way.
            if (target.isOfficial) {
                DzDecimalInput("Bank karta", bank, { bank = it })
            } else {
                Text("Nagt işgär: bank karta geçirilmeýär.", color = DzMuted, fontSize = 12.sp)
            }
            DzDecimalInput("Awans", advance, { advance = it })
            DzDecimalInput("Bonus", bonus, { bonus = it })
            DzInput(notes, { notes = it }, "Bellik", singleLine = false, minLines = 3)
        }
    }

    when (dialog) {
        // STATUS is ignored here, so this when renders nothing for it and it stays null-safe.
        null, SalaryDialog.STATUS -> Unit
        SalaryDialog.ZAMENA -> if (data != null) {
            // These remember calls have no key, but they live inside this branch, so switching to
            // another dialog drops them and reopening starts from 0, today and the 2 and 40
            // defaults.
            var fromTeacherId by remember { mutableStateOf(0) }
            var toTeacherId by remember { mutableStateOf(0) }
            var classId by remember { mutableStateOf(0) }
            var date by remember { mutableStateOf(DzDates.todayIso()) }
            var lessonCount by remember { mutableStateOf(2) }
            var lessonMinutes by remember { mutableStateOf(40) }
            var notes by remember { mutableStateOf("") }
            var saving by remember { mutableStateOf(false) }
            // An id of 0 means nothing is picked, so no teacher matches and the class list is
            // empty until a source teacher is chosen.
            val teacher = data.teachers.firstOrNull { it.teacherId == fromTeacherId }
            val classes = teacher?.classes ?: emptyList()
            DzFormSheet(
                "Zamena goş",
                { dialog = null },
                saving = saving,
                canSave = fromTeacherId > 0 && toTeacherId > 0 && classId > 0 && fromTeacherId != toTeacherId,
                onSave = {
                    saving = true
                    scope.launch {
                        repository.transferStudent(
                            TeacherTransferStudentRequest(
                                fromTeacherId = fromTeacherId,
                                toTeacherId = toTeacherId,
                                classId = classId,
                                date = date,
                                lessonCount = lessonCount,
                                lessonMinutes = lessonMinutes,
                                notes = notes.takeIf { it.isNotBlank() },
                            ),
                        ).onSuccess {
                            DzMessenger.success("Zamena goş ýazyldy")
                            dialog = null
                            state.refresh()
                        }.onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                },
            ) {
                // Picker callbacks map a cleared selection (null) back to the 0 sentinel that
                // canSave rejects.
                DzEntityPicker("Mugallymdan", fromTeacherId.takeIf { it > 0 }, data.teachers.map { it.teacherId to it.label }, { fromTeacherId = it ?: 0 })
                DzEntityPicker("Synp", classId.takeIf { it > 0 }, classes.map { it.salaryId to it.label }, { classId = it ?: 0 })
                DzEntityPicker("Mugallyma", toTeacherId.takeIf { it > 0 }, data.teachers.map { it.teacherId to it.label }, { toTeacherId = it ?: 0 })
                DzInput(date, { date = it }, "Sene")
                // Text that is not a whole number is stored as 0, so clearing the field shows 0
                // rather than an empty box.
                DzInput(lessonCount.toString(), { lessonCount = it.toIntOrNull() ?: 0 }, "Sapak sany")
                DzInput(lessonMinutes.toString(), { lessonMinutes = it.toIntOrNull() ?: 0 }, "Minut")
                DzInput(notes, { notes = it }, "Bellik")
            }
        }
        SalaryDialog.AWANS -> if (data != null) {
            // The flattened list is rebuilt only when the report data object changes, not on every
            // keystroke.
            val targets = remember(data) { payrollTargets(data) }
            var targetId by remember { mutableStateOf(0) }
            var amount by remember { mutableStateOf("") }
            var note by remember { mutableStateOf("") }
            var saving by remember { mutableStateOf(false) }
            val target = targets.firstOrNull { it.id == targetId }
            // Unparseable input such as "abc" becomes 0.0, which keeps canSave false together with
            // an unselected target.
            val parsedAmount = DzNum.parse(amount)?.toDouble() ?: 0.0
            DzFormSheet(
                "Awans bermek",
                { dialog = null },
                "Awans ber",
                saving = saving,
                canSave = target != null && parsedAmount > 0.0,
                onSave = { 
                    val target = target ?: return@DzFormSheet
                    saving = true
                    scope.launch {
                        repository.addPayrollAdjustment(
                            target.kind,
                            target.id,
                            PayrollAdjustmentRequest(
                                type = 1,
                                amount = parsedAmount,
                                year = year,
                                month = month,
                                source = "manual",
                                notes = note.takeIf { it.isNotBlank() },
                            ),
                        ).onSuccess {
                            DzMessenger.success("Awans ýazyldy")
                            dialog = null
                            state.refresh()
                        }.onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                },
            ) {
                // Options are id to name pairs taken from the same list that the target lookup
                // searches.
                DzEntityPicker("Mugallym / işgär", targetId.takeIf { it > 0 }, targets.map { it.id to it.name }, { targetId = it ?: 0 })
                DzMoneyField(null, amount, { amount = it }, "Awans hasaplaşyk (TMT)", required = true)
                DzInput(note, { note = it }, "Bellik")
            }
        }
        SalaryDialog.HOLIDAYS -> if (data != null) {
            var date by remember { mutableStateOf("") }
            var reason by remember { mutableStateOf("") }
            var saving by remember { mutableStateOf(false) }
            // Passing null for onSave leaves adding to the button below, and the title count
            // follows data.excludedDays.size.
            DzFormSheet("Dynç günleri (${data.excludedDays.size})", { dialog = null }, onSave = null) {
                data.excludedDays.forEach { Text(it.toString()) }
                DzInput(date, { date = it }, "Sene")
                DzInput(reason, { reason = it }, "Sebäbi")
                DzPrimaryButton("Goş", {
                    saving = true
                    scope.launch {
                        // The date goes as typed, and a blank reason is sent as null.
                        repository.addExcludedDay(ExcludedDayRequest(date = date, reason = reason.ifBlank { null }))
                            .onSuccess {
                                // On success the inputs are cleared but the sheet stays open, and
                                // refresh reloads the report so the list and count above update.
                                date = ""
                                reason = ""
                                state.refresh()
                            }.onFailure { DzMessenger.error(it) }
                        saving = false
                    }
                }, saving = saving)
            }
        }
    }
}

/**
 * Sheet that records a month-level salary status as a single global adjustment with a zero amount;
 * the caller owns open and close through onDismiss and onSubmit.
 */
@Composable
private fun StatusSheet(
    repository: ReportsRepository,
    year: Int,
    month: Int,
    monthLabel: String?,
    statusFilter: Int?,
    open: Boolean,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var reason by remember { mutableStateOf("") }
    // Status defaults to 3, and clearing the picker falls back to 3 as well.
    var status by remember { mutableStateOf(3) }
    var isFullMonth by remember { mutableStateOf(false) }
    // Both range ends start at today and are compared with > before sending, then serialised with
    // toString.
    var from by remember { mutableStateOf(DzDates.today()) }
    var to by remember { mutableStateOf(DzDates.today()) }
    var saving by remember { mutableStateOf(false) }

    DzFormSheet("Aýlyk statusy", onDismiss, "Ýatyr", saving = saving) {
        DzEntityPicker("Işgär görnüşi", status, listOf(1 to "Salgyt alymaýan", 2 to "Aýlyk alman", 3 to "Aýlyk alymaýan"), { status = it ?: 3 })
        // A null selection maps to false, so the month is treated as partial.
        DzRadioGroup("Aýlygyň ähli aýy", listOf(true to "Hawa", false to "Ýok"), isFullMonth, { isFullMonth = it == true })
        // The date fields are hidden for a full month, and the request then sends null dates.
        if (!isFullMonth) {
            DzDateField("Sene SAR", from, { from = it })
            DzDateField("Sene WUGT", to, { to = it })
        }
        DzField(null, reason, { reason = it }, "Sebäbi")
        DzTextButton("Ýatyr", onDismiss)
        DzPrimaryButton("Ýatyr", {
            // This check runs before any request and regardless of isFullMonth, comparing whatever
            // from and to currently hold.
            if (from > to) {
                DzMessenger.warning("Sene SAR, sene WUGT-den uly bolmaly däl")
                return@DzPrimaryButton
            }
            saving = true
            scope.launch {
                repository.addGlobalPayrollAdjustment(
                    GlobalPayrollAdjustmentRequest(
                        year = year,
                        month = month,
                        type = 3,
                        amount = 0.0,
                        reason = "[$status:${if (isFullMonth) 1 else 0}] ${reason.ifBlank { "Aýlyk statusy" }}",
                        isFullMonth = isFullMonth,
                        startDate = if (isFullMonth) null else from.toString(),
                        endDate = if (isFullMonth) null else to.toString(),
                    ),
                ).onSuccess {
                    DzMessenger.success("Aýlyk statusy ýazyldy")
                    // Closing after success is left to the caller through onSubmit, because the
                    // sheet does not dismiss itself.
                    onSubmit()
                }.onFailure { DzMessenger.error(it) }
                saving = false
            }
        }, saving = saving)
    }
}

/**
 * Teachers come first, then accountants, then managers, each carrying its bonus, advance, bank
 * amount and notes unchanged.
 */
private fun payrollTargets(data: SalaryReportDto): List<PayrollTarget> =
    buildList {
        data.teachers.forEach { add(PayrollTarget(it.teacherId, PayrollKind.TEACHER, it.label, it.bonus, it.advance, it.bankAmount, it.notes)) }
        // Labels are normalised to start with "H ": "H Aman" stays "H Aman", "Aman" has no "H " so
        // substringAfter returns it whole and gives "H Aman", and "X H Y" becomes "H Y".
        data.accountants.forEach { add(PayrollTarget(it.accountantId, PayrollKind.ACCOUNTANT, "H " + it.label.substringAfter("H "), it.bonus, it.advance, it.bankAmount, it.notes)) }
        data.managers.forEach { add(PayrollTarget(it.managerId, PayrollKind.MANAGER, it.fullName, it.bonus, it.advance, it.bankAmount, it.notes)) }
    }
