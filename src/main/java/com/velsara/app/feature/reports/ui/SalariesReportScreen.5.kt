/*
 * Builds a payroll promotion save for a report screen: small helpers read and write Compose
 * MutableState values, and savePayrollPromotion turns a PayrollTarget, a note and a new amount
 * into merged notes. It sets the saving flag first, then launches a coroutine that passes the
 * merged notes, amount, repository and every UI state it received on to promotionSaveRoutine.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import com.velsara.app.feature.reports.data.TeacherClassSalaryDetailDto
import kotlinx.coroutines.launch

// The rest of SalariesReportScreen.5 (its substitution form stands in ui/SalariesReportScreen.kt): a payroll promotion
// save that nothing calls, over a promotionSaveRoutine the tree lacks.

private fun promotionIntValue(state: androidx.compose.runtime.MutableState<Int>) = state.value
/**
 * Writing the state's value lets any composable that read it recompose.
 */
private fun setPromotionIntValue(state: androidx.compose.runtime.MutableState<Int>, value: Int) {
    state.value = value
}
private fun promotionTextValue(state: androidx.compose.runtime.MutableState<String>) = state.value
private fun promotionNoteValue(state: androidx.compose.runtime.MutableState<String>) = state.value
private fun savingValue(state: androidx.compose.runtime.MutableState<Boolean>) = state.value
/**
 * Internal, so code elsewhere in the module can also set the saving flag.
 */
internal fun setSavingValue(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun savePayrollPromotion(
    target: PayrollTarget?,
    scope: kotlinx.coroutines.CoroutineScope,
    saving: androidx.compose.runtime.MutableState<Boolean>,
    promotionNote: androidx.compose.runtime.MutableState<String>,
    nextPayrollAmount: Double,
    repository: ReportsRepository,
    promoting: androidx.compose.runtime.MutableState<Boolean>,
    snackbarMessage: androidx.compose.runtime.MutableState<String?>,
    reportState: ReportState,
    reloadKey: androidx.compose.runtime.MutableState<Int>,
) {
    // A null target returns here before the saving flag is touched.
    val currentTarget = target ?: return
    // The flag goes true before the coroutine starts, and the same state goes to
    // promotionSaveRoutine along with the others.
    setSavingValue(saving, true)
    val existingNotes = currentTarget.notes
    // Trimming turns a whitespace-only note into null, so no promotion entry is added; if the
    // existing notes are blank too, mergedNotes is empty. With existing notes "A", note "raise"
    // and amount 1500, the result is "A; Awans <today>: <1500 formatted> TMT (raise)".
    val noteText = promotionNoteValue(promotionNote).trim().takeIf { it.isNotEmpty() }
    // Append the promotion entry to the existing notes, skipping blank parts.
    val mergedNotes = listOfNotNull(
        existingNotes?.takeIf { it.isNotBlank() },
        noteText?.let { "Awans ${DzDates.todayDmy()}: ${DzNum.fmt(nextPayrollAmount)} TMT ($it)" },
    ).joinToString("; ")

    // launch returns at once, so this function ends before the save runs.
    scope.launch {
        promotionSaveRoutine(repository, currentTarget, nextPayrollAmount, mergedNotes, promoting, snackbarMessage, reportState, reloadKey, saving)
    }
}
