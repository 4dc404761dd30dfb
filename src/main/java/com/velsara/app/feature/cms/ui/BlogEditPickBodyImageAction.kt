/*
 * Uploads a picked file as a blog image and, on success, appends an image paragraph pointing at
 * the returned URL to one body of the post held in postState. Either way it then clears the
 * uploading flag.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.cms.data.BlogDetail
import com.velsara.app.feature.cms.data.CmsRepository

internal suspend fun blogEditPickBodyImageAction(repository: CmsRepository, file: PickedFile, bodyImageLangState: MutableState<String>, postState: MutableState<BlogDetail>, uploadingBodyState: MutableState<Boolean>) {
    repository.uploadBlogImage(file).onSuccess { url ->
        val html = "<p><img src=\"$url\"></p>"
        val oldPost = postState.value
        // Only the value "ru" selects contentRu, and any other value selects contentTk; a null
        // body counts as empty, so the tag becomes the whole body.
        postState.value = if (bodyImageLangState.value == "ru") oldPost.copy(contentRu = oldPost.contentRu.orEmpty() + html) else oldPost.copy(contentTk = oldPost.contentTk.orEmpty() + html)
        DzMessenger.show("Surat mazmunyň soňuna goşuldy")
    }.onFailure { DzMessenger.error(it) }
    // This runs after both branches, so the flag is reset on failure too.
    uploadingBodyState.value = false
}
