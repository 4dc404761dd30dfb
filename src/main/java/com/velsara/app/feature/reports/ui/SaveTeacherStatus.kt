/*
 * Sends a teacher's salary status for a given period to repository, reports the outcome through
 * DzMessenger and calls onSaved only on success.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.UpdateTeacherStatusRequest

suspend fun saveTeacherStatus(
    repository: ReportsRepository,
    year: Int,
    month: Int,
    isFixed: Boolean,
    fixedValue: Double?,
    personId: MutableState<Int>,
    statusKey: MutableState<String>,
    minRate: MutableState<Int>,
    maxRate: MutableState<Int>,
    official: MutableState<Boolean>,
    onSaved: () -> Unit,
    saving: MutableState<Boolean>,
) {
    // effectiveFrom is the first day of the period with the month zero-padded, so month 3 gives
    // "-03-01"; the fixed base salary is sent only when isFixed and is null otherwise.
    repository
        .updateTeacherStatus(
            UpdateTeacherStatusRequest(
                teacherId = personId.value,
                statusName = statusKey.value,
                minHourlyRate = minRate.value.toDouble(),
                maxHourlyRate = maxRate.value.toDouble(),
                isOfficial = official.value,
                effectiveFrom = "$year-${month.toString().padStart(2, '0')}-01",
                isFixedSalary = isFixed,
                fixedBaseSalary = if (isFixed) fixedValue else null,
            ),
        ).onSuccess {
            DzMessenger.show("Aýlyk statusy täzelendi")
            onSaved()
        }.onFailure { DzMessenger.error(it) }
    // Cleared after either outcome, so saving does not stay set once a result returns.
    saving.value = false
}
