/*
 * Asks the repository to abort the video upload with the given id.
 */
package com.velsara.app.feature.cms.ui

import com.velsara.app.feature.cms.data.CmsRepository

suspend fun abortVideoUpload(repository: CmsRepository, id: String) {
    repository.abortVideoUpload(id)
}
