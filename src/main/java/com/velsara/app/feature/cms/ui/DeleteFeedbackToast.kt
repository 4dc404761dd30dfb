/*
 * Deletes one feedback item through the repository, then passes the result to toast with a message
 * and a callback that reloads the list state.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.FeedbackItem
import com.velsara.app.feature.cms.data.FeedbackResponse

internal suspend fun deleteFeedbackToast(
    repository: CmsRepository,
    item: FeedbackItem,
    state: LoadState<FeedbackResponse>,
) {
    val r = repository.deleteFeedback(item.id)
    toast(r, "Pozuldy") { state.reload() }
}
