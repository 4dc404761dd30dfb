package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.BlogItem
import com.velsara.app.feature.cms.data.CmsRepository

// Deletes the post, shows the result and reloads the list on success.
internal suspend fun deleteBlogPostAction(
    repository: CmsRepository,
    item: BlogItem,
    state: LoadState<List<BlogItem>>
) {
    // Deletion is by id only; the list is refreshed by reloading in the toast callback.
    repository.deleteBlogPost(item.id).toast("Pozuldy") { state.reload() }
}
