/*
 * Click callback that marks one feedback item as read through the repository in a coroutine
 * started in the given scope, without blocking the caller.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.FeedbackItem
import com.velsara.app.feature.cms.data.FeedbackResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarkFeedbackReadAction(
    private val scope: CoroutineScope,
    private val repository: CmsRepository,
    private val feedback: FeedbackItem,
    private val state: LoadState<FeedbackResponse>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The result goes to toast along with a message and a block that reloads state; toast
            // decides whether that block runs.
            repository.markFeedbackRead(feedback.id).toast("Bellendi") { state.reload() }
        }
    }
}
