/*
 * Builds a handler that marks a comment unapproved in a coroutine, then toasts the result with a
 * list reload.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.CommentItem
import com.velsara.app.feature.cms.data.CommentsResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every invocation launches its own coroutine.
 */
internal fun unapproveCommentAction(
    scope: CoroutineScope, repository: CmsRepository, item: CommentItem,
    st: LoadState<CommentsResponse>,
): () -> Unit = { scope.launch { toast(repository.approveComment(item.id, false), "Üýtgedildi") { st.reload() } } }
