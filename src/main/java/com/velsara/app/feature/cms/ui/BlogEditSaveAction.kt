/*
 * Saves the current post and the optional picked image through the repository, hands the response
 * to toast with onBack as its callback, then clears the saving flag.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.files.PickedFile
import com.velsara.app.feature.cms.data.BlogDetail
import com.velsara.app.feature.cms.data.CmsRepository

internal suspend fun blogEditSaveAction(repository: CmsRepository, id: Int?, postState: MutableState<BlogDetail>, imageState: MutableState<PickedFile?>, onBack: () -> Unit, savingState: MutableState<Boolean>) {
    val response = repository.saveBlogPost(id, postState.value, imageState.value)
    response.toast("\u00ddatda saklandy") { onBack() }
    // This is reset after the response is handled, whatever the outcome.
    savingState.value = false
}
