/*
 * Shows blog comments from the repository, either only the pending ones or all of them, switched
 * by a pair of chips, and confirms each delete in a dialog. The all flag is read inside the loader
 * given to LoadWith. Every chip change therefore sets the flag first and then calls reload, so the
 * next load uses the new value. The del state is handed to each row's content and drives the
 * confirm dialog.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.CommentItem
import com.velsara.app.feature.cms.data.CommentsResponse
import kotlinx.coroutines.launch

/** Blog comments, the pending ones or all: approve, take approval back, delete. */
@Composable
fun CommentsScreen(repository: CmsRepository, onBack: () -> Unit) {
    // false means pending only, which is the filter the screen opens with.
    val all = remember { mutableStateOf(false) }
    val st = remember { LoadState(CommentsResponse()) }
    st.LoadWith { repository.getComments(all.value) }
    val scope = rememberCoroutineScope()
    val del = remember { mutableStateOf<CommentItem?>(null) }

    Column {
        DzTopBar(L.comments, onBack = onBack)
        // Both chip labels read their counts from the last loaded response, so until the first
        // load ends they show the values of an empty CommentsResponse.
        DzFilterChips(
            options = listOf(false, true),
            selected = all.value,
            onSelect = { all.value = it; st.reload() },
            label = { if (it) "Ählisi (${st.data.allCount})" else "Garaşylýar (${st.data.pendingCount})" },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        LoadableScreen(st) { data ->
            items(data.items.size) { i -> CommentItemContent(data.items, scope, repository, st, del)(this, i) }
        }
    }
    // The dialog clears del before launching the delete, so it is not shown again while the
    // request runs.
    del.value?.let { c ->
        DzConfirmDialog(
            title = L.delete,
            message = c.content ?: "",
            onConfirm = { del.value = null; scope.launch { deleteCommentAndReload(repository, c, st) } },
            onDismiss = { del.value = null },
            destructive = true,
        )
    }
}
