/*
 * Invoked as a click callback, it gathers the id of every student in one family group and
 * publishes a single cashback target for all of them through shared state.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.reports.data.FamilySiblingGroupDto

class FamilyCashbackClick(
    private val dto: FamilySiblingGroupDto,
    private val cashbackState: MutableState<CashbackTarget?>,
) : () -> Unit {
    override fun invoke() {
        val ids = dto.students.map { s -> s.studentId }
        cashbackState.value =
            CashbackTarget(
                ids,
                "Bir maşgaladan ${ids.size} çaga ýazylandygy üçin maşgala cashback (${dto.parentName ?: "Maşgala"})",
                dto.parentName ?: "Maşgala");
    }
}
