/*
 * Renders one row of a lazy list of avatar requests as an AvatarRequestCard and wires its
 * callbacks to state owned by the caller. Opening an image or starting a rejection only writes
 * preview or rejectTarget, for the caller to act on. Approving calls the repository inside the
 * given scope. processingId is shared by every row, so only one approval can run at a time. On
 * success, reloadKey is incremented so the caller can reload the list.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.AvatarRequestItem
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AvatarRequestItemContent(
    private val items: List<AvatarRequestItem>,
    private val onNavigate: (AppRoute) -> Unit,
    private val scope: CoroutineScope,
    private val repository: StudentsRepository,
    private val sessionRepo: SessionRepository,
    private val processingId: MutableState<Int?>,
    private val preview: MutableState<Pair<String, String>?>,
    private val rejectTarget: MutableState<AvatarRequestItem?>,
    private val reloadKey: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val isProcessing = processingId.value == item.id
        AvatarRequestCard(
            a = item,
            busy = isProcessing,
            onProfile = { onNavigate(AppRoute.StudentDetail(item.studentId)) },
            onImage = { title, url -> preview.value = title to url },
            onReject = { rejectTarget.value = item },
            onApprove = {
                if (processingId.value == null) {
                    processingId.value = item.id
                    scope.launch {
                        repository.approveAvatarRequest(item.id).fold(
                            onSuccess = {
                                DzMessenger.show("${item.studentName} üçin täze surat tassyklandy!")
                                reloadKey.value += 1
                                sessionRepo.refreshCounters()
                            },
                            onFailure = { DzMessenger.error(it) },
                        )
                        // This runs after both success and failure, so the card stops showing busy
                        // and approvals are accepted again.
                        processingId.value = null
                    }
                }
            },
        )
    }
}
