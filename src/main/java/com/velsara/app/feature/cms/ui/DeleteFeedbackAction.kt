/*
 * Click callback that writes its feedback item into a shared nullable state, so observers of that
 * state see which item was chosen.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.FeedbackItem

internal class DeleteFeedbackAction(
    private val feedback: FeedbackItem,
    private val deleteState: MutableState<FeedbackItem?>
) : () -> Unit {
    override fun invoke() {
        deleteState.value = feedback
    }
}
