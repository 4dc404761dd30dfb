package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DcoinStudent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Sheet contents and submit actions of the Dcoin screen.
// `reload(state: MutableState<Int>)` is declared elsewhere in this file.

// Shows the given message (or the fallback), closes the dialog and reloads the overview.
private fun done(
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
    message: String?,
    fallback: String,
) {
    DzMessenger.show(message ?: fallback)
    // The dialog is cleared on every successful submit before the overview reloads.
    dialogState.value = null
    reload(reloadState)
}

private fun submitTeacherPay(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: DcoinRepository,
    teacherIdState: MutableState<Int>,
    amountState: MutableState<Int>,
    reasonState: MutableState<String>,
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
) {
    // Set before launch so the busy flag is already true when this function returns.
    busyState.value = true
    scope.launch {
        try {
            val message = repository.fundTeacher(teacherIdState.value, amountState.value, reasonState.value)
            done(dialogState, reloadState, message, "Tamamlandy")
        } catch (e: Exception) {
            // On failure, done() is skipped, so the dialog and its inputs stay open for a retry.
            // Only the error text is shown.
            DzMessenger.show(e.message ?: e.toString())
        } finally {
            // Runs on success and failure alike, so the busy flag is always cleared.
            busyState.value = false
        }
    }
}

@Composable
private fun ColumnScope.TeacherPaySheet(
    dto: DcoinOverviewDto,
    teacherIdState: MutableState<Int>,
    amountState: MutableState<Int>,
    reasonState: MutableState<String>,
) {
    DzAlert("Gaznada: ${DzNum.fmt(dto.stats.treasuryBalance)} DC", AlertType.INFO)
    DzSelect(
        label = "Mugallymy saýlaň",
        options = dto.teachers,
        selected = dto.teachers.find { it.id == teacherIdState.value },
        onSelect = { teacherIdState.value = it.id },
        labelOf = { "${it.fullName} (Balans: ${DzNum.fmt(it.balance)} DC)" },
        required = true,
    )
    // Teacher funding is limited to 1..100,000 DC per submit.
    DzNumberInput("Dcoin möçberi", amountState.value, { amountState.value = it }, 1, 100_000, required = true)
    DzInput(reasonState.value, { reasonState.value = it }, "Sebäbi / Düşündiriş", required = true)
}

private fun submitDeposit(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: DcoinRepository,
    student: DcoinStudent,
    amountState: MutableState<Int>,
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
) {
    busyState.value = true
    scope.launch {
        try {
            val message = repository.replenishDeposit(student.id, amountState.value)
            done(dialogState, reloadState, message, "Tamamlandy")
        } catch (e: Exception) {
            DzMessenger.show(e.message ?: e.toString())
        } finally {
            busyState.value = false
        }
    }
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
    // Deposit top-ups are limited to 1..10,000 DC per submit.
    DzNumberInput("Doldurmak (DC)", amountState.value, { amountState.value = it }, 1, 10_000)
    // With no overview or stats loaded, the rate is 0.0 and the price reads 0. Otherwise 20 DC at
    // a rate of 1.5 shows 30 TMT.
    val rate = dto?.stats?.replenishmentRateInTmt ?: 0.0
    Text(
        text = "Bahasy: ${DzNum.fmt(amountState.value * rate)} TMT",
        color = dzMuted,
        fontSize = 12.sp,
    )
}

private fun submitReason(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: DcoinRepository,
    student: DcoinStudent,
    amountState: MutableState<Int>,
    titleState: MutableState<String>,
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
) {
    busyState.value = true
    scope.launch {
        try {
            val message = repository.chargeStudent(student.id, amountState.value, titleState.value)
            done(dialogState, reloadState, message, "Tamamlandy")
        } catch (e: Exception) {
            DzMessenger.show(e.message ?: e.toString())
        } finally {
            busyState.value = false
        }
    }
}

@Composable
private fun ColumnScope.ReasonSheet(
    amountState: MutableState<Int>,
    titleState: MutableState<String>,
    deficit: Int,
    reasons: MutableState<List<DcoinReason>>,
) {
    // The preset picker appears only when reasons exist. A hand-typed title that matches no preset
    // leaves nothing selected.
    if (reasons.value.isNotEmpty()) {
        DzSelect(
            label = "Taýyn sebäp",
            options = reasons.value,
            selected = reasons.value.find { it.title == titleState.value },
            onSelect = { r ->
                titleState.value = r.title
                amountState.value = r.defaultAmount.toInt().coerceIn(1, deficit)
            },
            labelOf = { "${it.title} (-${DzNum.fmt(it.defaultAmount)} DC)" },
        )
    }
    // Charges are capped at the student's deficit, matching the clamp applied to presets.
    DzNumberInput("Möçberi", amountState.value, { amountState.value = it }, 1, deficit)
    DzInput(
        label = "Sebäbi",
        value = titleState.value,
        onValueChange = { titleState.value = it },
        required = true,
        multiline = 3,
    )
}

private fun submitTransfer(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    repository: DcoinRepository,
    teacherIdState: MutableState<Int>,
    studentIdState: MutableState<Int>,
    amountState: MutableState<Int>,
    noteState: MutableState<String>,
    dialogState: MutableState<DcoinDialog?>,
    reloadState: MutableState<Int>,
) {
    busyState.value = true
    scope.launch {
        try {
            val message = repository.transfer(
                teacherIdState.value,
                studentIdState.value,
                amountState.value,
                noteState.value,
            )
            done(dialogState, reloadState, message, "Tamamlandy")
        } catch (e: Exception) {
            DzMessenger.show(e.message ?: e.toString())
        } finally {
            busyState.value = false
        }
    }
}
