/*
 * Sends the current values of four form states as an update for one image of the given kind, then
 * passes the result to toast together with a reload of st.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.ImageItem
import com.velsara.app.feature.cms.data.UpdateImageRequest

internal suspend fun saveCmsImage(
    repository: CmsRepository,
    kind: String,
    img: ImageItem,
    tkState: MutableState<String>,
    ruState: MutableState<String>,
    orderState: MutableState<Int>,
    visibleState: MutableState<Boolean>,
    st: LoadState<List<ImageItem>>,
) {
    // The states are read once, when the request is built. The reload lambda is handed to toast
    // unrun, so it does not run here.
    toast(
        repository.updateImage(
            kind,
            img.id,
            UpdateImageRequest(
                tkState.value,
                ruState.value,
                orderState.value,
                visibleState.value,
            ),
        ),
        "Ýatda saklandy",
        { st.reload() },
    )
}
