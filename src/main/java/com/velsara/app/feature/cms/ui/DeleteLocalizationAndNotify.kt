/*
 * Deletes a localization entry through the repository and passes the outcome to toast.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.LocalizationItem
import com.velsara.app.feature.cms.data.LocalizationResponse

internal suspend fun deleteLocalizationAndNotify(
    repository: CmsRepository,
    item: LocalizationItem,
    state: LoadState<LocalizationResponse>,
) {
    val result = repository.deleteLocalization(item.id)
    // The callback given to toast reloads the shared load state.
    result.toast("Pozuldy") { state.reload() }
}
