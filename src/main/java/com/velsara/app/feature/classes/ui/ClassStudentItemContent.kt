package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import com.velsara.app.feature.classes.data.ClassStudentItem

/**
 * Student item in the class detail list. Students get a card that navigates on tap;
 * teachers get a card without a click action.
 */
internal class ClassStudentItemContent(
    private val items: List<ClassStudentItem>,
    private val isTeacher: Boolean,
    private val onNavigate: (ClassStudentItem) -> Unit,
    private val uriHandler: UriHandler
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws here.
        val item = items[index]
        val onClick: (() -> Unit)? = if (!isTeacher) {
            // Keyed on onNavigate and item, so the click lambda is reused across recompositions
            // until one of them changes.
            remember(onNavigate, item) { { onNavigate(item) } }
        } else {
            null
        }
        // Keyed only on uriHandler, so the same lambda survives item changes.
        val onOpenUri: (String) -> Unit = remember(uriHandler) { { uri: String -> uriHandler.openUri(uri) } }
        QuitStudentCard(isTeacher, item, onClick) { st -> st.mobilePhone?.takeIf { it.isNotBlank() }?.let { onOpenUri("tel:$it") } }
    }
}
