/*
 * Emits one lazy-list row per child and wires each card to shared state. busyStudentId holds the
 * single child whose request is in flight. reloadKey is bumped after a successful booking.
 * cancelTarget records which child the user asked to cancel. Booking launches in the given
 * coroutine scope, while cancelling only sets cancelTarget and leaves the request to whatever
 * observes that state.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ParentSummerCampChildDto
import com.velsara.app.feature.parent.data.ParentSummerCampDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun LazyListScope.parentSummerCampChildItems(
    items: List<ParentSummerCampChildDto>,
    c: ParentSummerCampDto,
    isTk: Boolean,
    coroutineScope: CoroutineScope,
    repository: ParentPortalRepository,
    busyStudentId: MutableState<Int?>,
    reloadKey: MutableState<Int>,
    cancelTarget: MutableState<ParentSummerCampChildDto?>,
) {
    items(items) { dto ->
        val localizedButton = c.localizedButton(isTk, L.bookSpot)
        // busy is true only for the row being processed, while anyBusy is true for every row as
        // long as any request is running.
        val busy = busyStudentId.value == dto.studentId
        val anyBusy = busyStudentId.value != null
        // Marks the child as busy, registers it and reloads the list on success
        val onBook: () -> Unit = remember(dto, coroutineScope, repository) {
            {
                busyStudentId.value = dto.studentId
                coroutineScope.launch {
                    repository.registerChildForSummerCamp(dto.studentId)
                        .onSuccess { response ->
                            DzMessenger.show(response.message?.takeIf { it.isNotBlank() } ?: L.booked)
                            reloadKey.value++
                        }
                        .onFailure { DzMessenger.error(it) }
                    // Cleared whether the registration succeeded or failed.
                    busyStudentId.value = null
                }
            }
        }
        // Only records the target; no request is sent from here.
        val onCancel: () -> Unit = remember(dto) { { cancelTarget.value = dto } }
        ParentSummerCampChildCard(
            dto,
            localizedButton,
            busy,
            anyBusy,
            onBook,
            onCancel,
        )
    }
}
