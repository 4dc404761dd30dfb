/*
 * Renders one teacher salary card for a lazy list and turns its taps into writes on shared
 * MutableState holders that the owning screen reads. Input and status taps only set state; a pay
 * tap sets payingId, pays through repository in coroutineScope and clears payingId afterwards.
 * Since payingId holds a single id, at most one card shows as paying at a time.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.PaySalaryRequest
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.TeacherSalaryRowDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Row content of the teachers' salary list. */
private class SalariesTeacherItem(
    private val items: List<TeacherSalaryRowDto>,
    private val coroutineScope: CoroutineScope,
    private val repository: ReportsRepository,
    private val reportState: ReportState,
    private val inputTarget: MutableState<TeacherSalaryRowDto?>,
    private val statusPersonId: MutableState<Int?>,
    private val statusPreferFixed: MutableState<Boolean>,
    private val dialog: MutableState<SalaryDialog?>,
    private val payingId: MutableState<Int?>,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws, so the list must be sized from items.
        val dto = items[index]

        TeacherSalaryCard(
            dto = dto,
            onInputClick =
            remember(dto) {
                { inputTarget.value = dto }
            },
            onStatusClick =
            remember(dto) {
                {
                    statusPersonId.value = dto.teacherId
                    // The status dialog for this teacher opens with the fixed-salary preference
                    // cleared.
                    statusPreferFixed.value = false
                    dialog.value = SalaryDialog.STATUS
                }
            },
            isPaying = payingId.value == dto.teacherId,
            onPayClick =
            remember(
                coroutineScope,
                repository,
                reportState,
                dto,
            ) {
                {
                    // Ignores taps while a payment is still running.
                    if (payingId.value == null) {
                        // Claimed before launching, so a second tap that arrives before the
                        // coroutine runs already sees a non-null payingId and is ignored.
                        payingId.value = dto.teacherId
                        coroutineScope.launch {
                            // reportState is the value captured when the lambda was remembered;
                            // remember is keyed on it, so a new state yields a new lambda.
                            if (reportState !is ReportState.Loaded) {
                                DzMessenger.error(Exception("Hasabat ýüklenmedi"))
                            } else {
                                // year and month are read when the coroutine runs, so the payment
                                // uses the period selected at tap time, not at composition time.
                                repository
                                    .paySalary(
                                        PaySalaryRequest(
                                            personId = dto.teacherId,
                                            periodYear = year.value,
                                            periodMonth = month.value,
                                            amount = dto.payoutAmount,
                                        ),
                                    ).onSuccess {
                                        DzMessenger.show("Gaýtadan töleg (${fmt(dto.payoutAmount)}) hasaba geçirildi")
                                    }.onFailure { DzMessenger.error(it) }
                            }
                            // Reset on both branches so the card leaves the paying state and later
                            // taps are accepted again.
                            payingId.value = null
                        }
                    }
                }
            },
        )
    }
}
