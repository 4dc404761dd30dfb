/*
 * Deletes a video subject by id through the repository and passes the result to toast, whose
 * callback increments subjectsKey.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.VideoSubject

internal suspend fun removeVideoSubject(repository: CmsRepository, subject: VideoSubject, subjectsKey: MutableState<Int>) {
    toast(repository.deleteVideoSubject(subject.id), "Pozuldy") { subjectsKey.value += 1 }
}
