/*
 * Trims tk and ru into a save request, sends it through the repository, and passes the result to
 * toast with a block that clears both fields and increments subjectsKey.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.SaveVideoSubjectRequest
import com.velsara.app.feature.cms.data.VideoSubject

suspend fun saveVideoSubjectAction(
    repository: CmsRepository,
    tk: MutableState<String>,
    ru: MutableState<String>,
    subjects: MutableState<List<VideoSubject>>,
    subjectsKey: MutableState<Int>
) {
    val request = SaveVideoSubjectRequest(
        null,
        tk.value.trim(),
        ru.value.trim(),
        subjects.value.size + 1
    )
    val result = repository.saveVideoSubject(request)
    toast(result, "Goşuldy") {
        tk.value = ""
        ru.value = ""
        subjectsKey.value = subjectsKey.value + 1
    }
}
