package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.LocalizationResponse

// Syncs the resource strings, reloads the list on success and always clears the syncing flag.
internal suspend fun syncLocalization(repository: CmsRepository,
    state: LoadState<LocalizationResponse>,
    syncing: MutableState<Boolean>) {
    repository.syncResx().onSuccess { msg ->
        DzMessenger.show(msg ?: "Sinhronlaşdyryldy")
        state.reload()
    }.onFailure { err -> DzMessenger.error(err) }
    // Runs after either branch, so the flag drops whether the sync succeeded or failed.
    syncing.value = false
}
