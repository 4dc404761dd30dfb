/*
 * Renders one image of a lazy list as a card whose content also receives the edit and delete
 * selection states.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.cms.data.ImageItem

@Composable
internal fun LazyItemScope.CmsImageItem(
    index: Int,
    items: List<ImageItem>,
    edit: MutableState<ImageItem?>,
    del: MutableState<ImageItem?>,
) {
    // index must lie within items, or the lookup throws.
    val item = items[index]
    DzCard {
        with(CmsImageCardContent(item, edit, del)) { Content() }
    }
}
