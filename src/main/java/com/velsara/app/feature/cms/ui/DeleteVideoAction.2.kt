package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.VideoItem

suspend fun deleteVideoAction(
    repository: CmsRepository,
    d: VideoItem,
    st: LoadState<List<VideoItem>>
) {
    val result = repository.deleteVideo(d.id)
    toast(result, "Pozuldy") {
        // Reload so the list reflects the deletion.
        st.reload()
    }
}
