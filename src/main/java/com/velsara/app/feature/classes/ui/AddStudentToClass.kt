/*
 * Asks the repository to add a searched student to a class for a date range, shows the result
 * through DzMessenger and then clears the saving flag.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.StudentSearchItem

suspend fun addStudentToClass(
    repository: ClassesRepository,
    classId: Int,
    item: StudentSearchItem,
    startDate: MutableState<String>,
    endDate: MutableState<String>,
    onDone: () -> Unit,
    saving: MutableState<Boolean>
) {
    // Each date goes through DzDates.toIso, and a null result is sent as an empty string.
    repository.addStudentToClass(
        classId = classId,
        studentId = item.id,
        startDate = DzDates.toIso(startDate.value).orEmpty(),
        endDate = DzDates.toIso(endDate.value).orEmpty()
    )
        .onSuccess {
            DzMessenger.show("Talyp synpa goşuldy")
            onDone()
        }
        .onFailure { DzMessenger.show(it.message ?: "Talyby goşup bolmady") }
    // Runs after either outcome, so saving is reset even when the request fails.
    saving.value = false
}
