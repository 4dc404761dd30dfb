/*
 * Suspend callable that sends one registration's chosen status and note to the repository. It
 * passes a reload of the list state to toast along with the result.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.RegistrationItem
import com.velsara.app.feature.cms.data.RegistrationsResponse

internal class RegistrationStatusUpdate(
    private val repository: CmsRepository,
    private val item: RegistrationItem,
    private val statusState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val state: LoadState<RegistrationsResponse>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Both values are read when invoked, not when built, so edits made after construction are
        // sent.
        repository.updateRegistrationStatus(item.id, statusState.value, noteState.value)
            .toast("Status üýtgedildi") { state.reload() }
    }
}
