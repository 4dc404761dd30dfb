/*
 * Renders one blog post row inside a column: a 64dp rounded thumbnail, a text column with titles
 * and stats, and a trailing column with a status badge and a more-actions menu. The caller keeps
 * the state. Editing is passed up by post id through onEdit. Deleting only stores the post in the
 * shared del state, so confirming and removing it is left to whatever reads that state.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzMoreActionsButton
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.feature.cms.data.BlogItem

// Card content of one blog post row: thumbnail, titles and stats, status badge with edit/delete actions.
@Composable
fun ColumnScope.BlogScreenCardContent(b: BlogItem, onEdit: (Int) -> Unit, del: MutableState<BlogItem?>) {
    Row(verticalAlignment = Alignment.Top) {
        DzRemoteImage(b.imageUrl, Modifier.size(64.dp).clip(RoundedCornerShape(6.dp)))
        // Weight 1f gives this column the width left over after the thumbnail and the trailing
        // column, so a long title wraps instead of pushing the badge aside.
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            // The title falls back from titleTk to title, then to a fixed placeholder when both
            // are null; a blank titleTk is still shown as it is.
            Text(b.titleTk ?: b.title ?: "\u2014", color = DzNavy, fontWeight = FontWeight.Bold, maxLines = 2)
            // The secondary title is skipped when it is null or blank.
            b.titleRu?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = DzMuted, fontSize = 12.sp, maxLines = 1)
            }
            // A null date becomes empty text. The pending suffix appears only when the count is
            // above zero: 3 appends it with 3, while 0 appends nothing.
            Text(
                "${b.publishedDate ?: ""} \u00b7 \ud83d\udc41 ${b.views} \u00b7 \ud83d\udcac ${b.commentsCount}" +
                    (if (b.pendingComments > 0) " (${b.pendingComments} gara\u015f\u00fdar)" else ""),
                color = DzMuted,
                fontSize = 11.sp
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // Both the badge text and its color follow isPublished.
            DzBadge(
                if (b.isPublished) "\u00c7ap edilen" else "Gizlin",
                if (b.isPublished) BadgeColor.SUCCESS else BadgeColor.NEUTRAL
            )
            // Delete only sets del.value to this post, so nothing is removed from inside this
            // card.
            DzMoreActionsButton(
                b.titleTk,
                listOf(
                    DzAction(L.edit, Icons.Default.Edit) { onEdit(b.id) },
                    DzAction(L.delete, Icons.Default.Delete, true) { del.value = b }
                )
            )
        }
    }
}
