/*
 * Renders one video entry inside a column: a poster, the title lines with subject, view count and
 * size, and a publish badge beside an actions menu. Edit and delete act only by writing the item
 * into editState or delState, so whatever reads those states decides what follows.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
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
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.cms.data.VideoItem

@Composable
internal fun ColumnScope.VideoCardContent(
    item: VideoItem,
    editState: MutableState<VideoItem?>,
    delState: MutableState<VideoItem?>
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        DzRemoteImage(
            url = item.posterUrl,
            modifier = Modifier.size(width = 96.dp, height = 60.dp).clip(RoundedCornerShape(6.dp))
        )
        // weight(1f) gives the text column all width left over after the poster and the action
        // column.
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(item.titleTk, color = DzNavy, fontWeight = FontWeight.Bold, maxLines = 2)
            // The local keeps the value across the null-or-blank check so it can be passed as a
            // String; blank Russian titles show nothing.
            val titleRu = item.titleRu
            if (!titleRu.isNullOrBlank()) Text(titleRu, color = DzMuted, fontSize = 12.sp, maxLines = 1)
            // A missing subject shows a dash so the stats line keeps its shape.
            val subjectName = item.subject ?: "—"
            // Bytes are divided by 1024 twice, so 5,242,880 bytes becomes 5.0 before DzNum.fmt
            // formats it.
            Text("$subjectName · 👁 ${item.viewCount} · ${DzNum.fmt(item.sizeBytes / 1024.0 / 1024.0)} MB", color = DzMuted, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            DzBadge(if (item.isPublished) "Çap edilen" else "Gizlin", if (item.isPublished) BadgeColor.SUCCESS else BadgeColor.NEUTRAL)
            // Keyed on item, remember reuses the same lambdas across recompositions until a
            // different item arrives.
            val editAction = remember(item) { { editState.value = item } }
            val delAction = remember(item) { { delState.value = item } }
            DzMoreActionsButton(
                item.titleTk,
                listOf(
                    DzAction(L.edit, Icons.Default.Edit, onClick = editAction),
                    DzAction(L.delete, Icons.Default.Delete, destructive = true, onClick = delAction)
                )
            )
        }
    }
}
