/*
 * Renders the list entry at an index as a clickable card: the entry is cast to VideoItem, its edit
 * callback is built once per item, and the card body gets the item plus the edit and delete
 * states.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.cms.data.VideoItem

class VideoItemContent(
    private val items: List<Any?>,
    private val edit: MutableState<VideoItem?>,
    private val del: MutableState<VideoItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An entry that is not a VideoItem throws ClassCastException here.
        val item = items[index] as VideoItem
        val function = remember(item) {
            EditVideoAction(item, edit)
        }
        DzCard(onClick = function) {
            VideoCardContent(item, edit, del)
        }
    }
}
