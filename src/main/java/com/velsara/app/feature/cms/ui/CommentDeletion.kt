/*
 * Deletes a comment by id, handing the repository's result to toast along with a block that
 * reloads the comments list state.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.CommentItem
import com.velsara.app.feature.cms.data.CommentsResponse

internal suspend fun deleteCommentAndReload(
    repository: CmsRepository,
    item: CommentItem,
    state: LoadState<CommentsResponse>
) {
    repository.deleteComment(item.id).toast("Pozuldy") { state.reload() }
}
