/*
 * Deletes a site event by id via the repository, then hands the result to toast with a block
 * reloading state.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.SiteEventItem

suspend fun deleteSiteEventAndToast(
    repository: CmsRepository,
    item: SiteEventItem,
    state: LoadState<List<SiteEventItem>>
) {
    val result = repository.deleteSiteEvent(item.id)
    result.toast("Pozuldy") {
        state.reload()
    }
}
