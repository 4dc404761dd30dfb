/*
 * Runs a stop-list check on the entry's student and transfers the entry only when that check finds
 * nothing.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.stoplist.StopListMatch
import com.velsara.app.feature.students.data.StudentsRepository
import com.velsara.app.feature.students.data.WaitingListItem
import kotlinx.coroutines.CoroutineScope

internal suspend fun transferSheetStopCheck(
    repository: StudentsRepository,
    entry: WaitingListItem,
    scope: CoroutineScope,
    classId: MutableState<Int?>,
    transferring: MutableState<Boolean>,
    onDone: () -> Unit,
    stopMatches: MutableState<List<StopListMatch>>
) {
    val matches = repository.checkStopList(entry.studentId)
    // An empty match list is the only case that reaches doTransfer.
    if (matches.isEmpty()) {
        doTransfer(scope, classId, transferring, repository, entry, onDone)
    } else {
        // With any match, no transfer starts here; the matches are stored in stopMatches instead.
        stopMatches.value = matches
    }
}
