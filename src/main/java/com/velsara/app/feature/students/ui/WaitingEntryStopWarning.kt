/*
 * Checks the chosen student against the stop list and writes either a warning built from the
 * matches or an empty string into stopWarning.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.stoplist.StopList
import com.velsara.app.feature.students.data.StudentSearchOption
import com.velsara.app.feature.students.data.StudentsRepository

internal suspend fun waitingEntryStopWarning(
    repository: StudentsRepository,
    option: StudentSearchOption,
    stopWarning: MutableState<String>
) {
    val warning = repository.checkStopList(option.id)
    stopWarning.value = if (warning.isNotEmpty()) StopList.message(warning) else ""
}
