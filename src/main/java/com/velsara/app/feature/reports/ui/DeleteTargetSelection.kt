/*
 * Zero-argument callback that, when invoked, writes its captured student into the shared
 * delete-target state, replacing any earlier value.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.DuplicateStudentItemDto

private class DeleteTargetSelection(
    private val student: DuplicateStudentItemDto,
    private val deleteTarget: MutableState<DuplicateStudentItemDto?>
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = student
    }
}
