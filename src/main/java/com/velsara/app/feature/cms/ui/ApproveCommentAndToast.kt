/*
 * Approves one comment through the repository, then passes the outcome to toast with a
 * comment-list reload as the callback.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.CommentItem
import com.velsara.app.feature.cms.data.CommentsResponse

internal suspend fun approveCommentAndToast(repository: CmsRepository, item: CommentItem, st: LoadState<CommentsResponse>) {
    val result = repository.approveComment(item.id, true)
    toast(result, "Tassyklandy") { st.reload() }
}
