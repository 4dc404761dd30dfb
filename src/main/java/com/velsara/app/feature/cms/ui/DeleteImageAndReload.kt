/*
 * Deletes one image of the given kind by its id, then passes the result to toast with a list
 * reload callback.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.ImageItem

internal suspend fun deleteImageAndReload(repository: CmsRepository, kind: String, item: ImageItem, st: LoadState<List<ImageItem>>) {
    val result = repository.deleteImage(kind, item.id)
    toast(result, "Pozuldy") { st.reload() }
}
