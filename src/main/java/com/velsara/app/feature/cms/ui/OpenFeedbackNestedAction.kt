/*
 * Click callback that sets the shared nullable state to its feedback item, doing exactly what
 * OpenFeedbackAction does when invoked.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.FeedbackItem

internal class OpenFeedbackNestedAction(
    private val feedback: FeedbackItem,
    private val openState: MutableState<FeedbackItem?>
) : () -> Unit {
    override fun invoke() {
        openState.value = feedback
    }
}
