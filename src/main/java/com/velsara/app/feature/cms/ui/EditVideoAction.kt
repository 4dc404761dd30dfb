/*
 * Used as a no-argument callback, EditVideoAction puts its video into the shared edit state.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.VideoItem

internal class EditVideoAction(
    private val video: VideoItem,
    private val editState: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        editState.value = video
    }
}
