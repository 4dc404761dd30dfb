/*
 * A private no-argument callback that puts its video into the shared edit state each time it runs.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.VideoItem

private class EditVideoMenuAction(
    private val video: VideoItem,
    private val editState: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        editState.value = video
    }
}
