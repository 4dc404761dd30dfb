/*
 * Draws one CMS comment: a header row with author, email, an approval badge and an actions menu,
 * then the comment text and a line with the post title and date. The approval flag picks the badge
 * text and color, and decides which one toggle action the menu shows. Approve and unapprove go
 * through helper functions using the passed coroutine scope. Delete only stores the item in
 * delState and makes no repository call here. The class holds a comment list and the shared
 * dependencies, so an index-based lazy-list item call wraps each comment in a DzCard and draws it
 * with the composable.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.app.feature.cms.data.CommentItem
import com.velsara.app.feature.cms.data.CommentsResponse

import androidx.compose.foundation.lazy.LazyItemScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.CommentItemContent(
    item: CommentItem,
    scope: CoroutineScope,
    repository: CmsRepository,
    state: LoadState<CommentsResponse>,
    delState: MutableState<CommentItem?>
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the name column the leftover width, which pushes the badge and menu to
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(item.author ?: "—", color = DzNavy, fontWeight = FontWeight.Bold)
            Text(item.email ?: "", color = DzMuted, fontSize = 12.sp)
        }
        DzBadge(
            if (item.isApproved) "Tassyklanan" else "Garaşylýar",
            if (item.isApproved) BadgeColor.SUCCESS else BadgeColor.WARNING
        )
        DzMoreActionsButton(
            item.author,
            listOf(
                if (item.isApproved) {
                    // The helper returns a function, so the trailing () runs it at once, while
                    // approval below launches the suspend helper in scope instead.
                    DzAction("Tassyklamany ýatyr", Icons.Default.Close) { unapproveCommentAction(scope, repository, item, state)() }
                } else {
                    DzAction("Tassykla", Icons.Default.Check) { scope.launch { approveCommentAndToast(repository, item, state) } }
                },
                DzAction(L.delete, Icons.Default.Delete, true) { delState.value = item }
            )
        )
    }
    Text(item.content ?: "", modifier = Modifier.padding(vertical = 4.dp), color = DzNavy, fontSize = 13.sp)
    Text("Makala: ${item.postTitle ?: "—"} · ${item.date ?: ""}", color = DzMuted, fontSize = 11.sp)
}

class CommentItemContent(
    private val items: List<CommentItem>,
    private val coroutineScope: CoroutineScope,
    private val repository: CmsRepository,
    private val state: LoadState<CommentsResponse>,
    private val deleteState: MutableState<CommentItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index falls outside items, so the list's item count
        // must match the size of items.
        val item = items[index]
        DzCard {
            CommentItemContent(item, coroutineScope, repository, state, deleteState)
        }
    }
}
