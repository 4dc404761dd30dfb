/*
 * Revokes an amount of Dcoin from a student, then shows a message and calls onDone, or shows the
 * error text or a fallback. The saving flag is reset afterwards either way.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StudentsRepository

internal suspend fun submitRevokeDcoin(
    repository: StudentsRepository,
    studentId: Int,
    amount: MutableState<Int>,
    reason: MutableState<String>,
    onDone: () -> Unit,
    saving: MutableState<Boolean>,
) {
    repository
        .revokeDcoin(studentId, amount.value.toDouble(), reason.value.trim())
        .onSuccess {
            DzMessenger.show("Dcoin yzyna alyndy")
            onDone()
        }.onFailure { DzMessenger.show(it.message ?: "Dcoin yzyna alyp bolmady") }
    saving.value = false
}
