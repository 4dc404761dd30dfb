/*
 * Sends the edited field states as a save request through the repository, then passes the outcome
 * to toast.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.LocalizationItem
import com.velsara.app.feature.cms.data.LocalizationResponse
import com.velsara.app.feature.cms.data.SaveLocalizationRequest

/**
 * Key and category are trimmed before sending, while the tk and ru texts go unchanged, so any
 * padding in them is kept.
 */
internal suspend fun saveLocalizationAndNotify(
    repository: CmsRepository,
    item: LocalizationItem,
    keyState: MutableState<String>,
    categoryState: MutableState<String>,
    tkState: MutableState<String>,
    ruState: MutableState<String>,
    state: LoadState<LocalizationResponse>,
) {
    // A non-positive id means a new entry, so the id is sent as null.
    val result = repository.saveLocalization(
        SaveLocalizationRequest(
            item.id.takeIf { it > 0 },
            keyState.value.trim(),
            categoryState.value.trim(),
            tkState.value,
            ruState.value,
        )
    )
    // The callback passed to toast reloads the shared load state.
    result.toast("Ýatda saklandy") { state.reload() }
}
