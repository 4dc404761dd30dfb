/*
 * Sends a student's contact patch to the repository, reports success or failure through
 * DzMessenger, returns the trimmed form values through onSaved, then ends the saving state.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.CategoryStudentRosterItemDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.StudentContactPatch

internal class ContactEditSave(
    private val repository: ReportsRepository,
    private val row: CategoryStudentRosterItemDto,
    private val patch: StudentContactPatch,
    private val onSaved: (StudentContactPatch) -> Unit,
    private val region: MutableState<String>,
    private val school: MutableState<String>,
    private val saving: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        repository.updateStudentContact(row.studentId, patch).onSuccess {
            DzMessenger.show("Ýatda saklandy")
            // The callback gets a copy with the trimmed current region and school, so "  North "
            // becomes "North"; the repository receives the patch unchanged.
            onSaved(
                patch.copy(
                    addressRegion = region.value.trim(),
                    school = school.value.trim(),
                ),
            )
        }.onFailure { e ->
            DzMessenger.error(e)
        }
        // This runs after either outcome, so the saving flag is cleared whether the update
        // succeeded or failed.
        saving.value = false
    }
}
