/*
 * DeleteVideoAction only records its video in the shared delete state, while deleteVideoAction
 * removes a video by id and passes a list reload to toast.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.VideoItem

internal class DeleteVideoAction(
    private val video: VideoItem,
    private val deleteState: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        deleteState.value = video
    }
}

suspend fun deleteVideoAction(
    repository: CmsRepository,
    d: VideoItem,
    st: LoadState<List<VideoItem>>
) {
    val result = repository.deleteVideo(d.id)
    toast(result, "Pozuldy") {
        st.reload()
    }
}
