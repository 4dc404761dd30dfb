package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.CommentItem
import com.velsara.app.feature.cms.data.CommentsResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one comment row; the instance is passed as the item content lambda of a lazy list and
 * shares the repository, load state and delete state across rows.
 */
class CommentItemContent(
    private val items: List<CommentItem>,
    private val coroutineScope: CoroutineScope,
    private val repository: CmsRepository,
    private val state: LoadState<CommentsResponse>,
    private val deleteState: MutableState<CommentItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within 0 until items.size, or this throws IndexOutOfBoundsException.
        val item = items[index]
        DzCard {
            CommentItemContent(item, coroutineScope, repository, state, deleteState)
        }
    }
}
