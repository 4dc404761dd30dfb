/*
 * Callback that stores each clicked image URL in previewImageUrl, overwriting the previous one.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState

internal class PreviewImageUrlSetter(
    private val previewImageUrl: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        previewImageUrl.value = url
    }
}
