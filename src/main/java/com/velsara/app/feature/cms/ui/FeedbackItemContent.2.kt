package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.FeedbackItem
import com.velsara.app.feature.cms.data.FeedbackResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Item content for a lazy list, so index must be below items.size. The click lambda is remembered
 * per item and rebuilt only when the item changes.
 */
@Composable
internal fun FeedbackItemContent(
    items: List<FeedbackItem>,
    openState: MutableState<FeedbackItem?>,
    coroutineScope: CoroutineScope,
    repository: CmsRepository,
    st: LoadState<FeedbackResponse>,
    deleteState: MutableState<FeedbackItem?>,
    uri: UriHandler,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val f = items[index]
        DzCard(
            onClick = remember(f) { { openState.value = f } },
        ) {
            // The card body gets the same state holders as the card click.
            FeedbackCardContent(f, coroutineScope, repository, st, openState, deleteState, uri)
        }
    }
