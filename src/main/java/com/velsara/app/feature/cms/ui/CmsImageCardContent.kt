/*
 * Renders one CMS image as a card body: a cropped remote image, then a row with the titles and
 * position, an optional badge and an actions menu. The card changes nothing itself. Its two
 * actions only write the image into editState or deleteState, which the caller owns and reacts to.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.layout.ContentScale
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
import com.velsara.app.feature.cms.data.ImageItem

/**
 * Both states are shared with the caller. This class only ever sets them to img and never clears
 * them back to null.
 */
internal class CmsImageCardContent(
    private val img: ImageItem,
    private val editState: MutableState<ImageItem?>,
    private val deleteState: MutableState<ImageItem?>,
) {

    /**
     * The ColumnScope receiver means this must be called inside a Column, and its image and row
     * become direct children of that column.
     */
    @Composable
    fun ColumnScope.Content() {
        // A fixed 160dp height with Crop fills the width and cuts off any overflow, so images of
        // any aspect ratio give cards of equal height.
        DzRemoteImage(
            img.imageUrl,
            Modifier
                .fillMaxWidth()
                .height(160.dp)
                .clip(RoundedCornerShape(8.dp)),
            ContentScale.Crop,
        )
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the text column all the width left over, which pushes the badge and
            // the menu to the end of the row.
            Column(Modifier.weight(1f)) {
                // Null and blank titles both fall back to a dash: null reaches the elvis operator,
                // and "  " is caught by ifBlank.
                Text(img.titleTk?.ifBlank { "—" } ?: "—", color = DzNavy, fontWeight = FontWeight.Bold)
                // Unlike the first title, a null or blank second title leaves out its line
                // entirely rather than showing a dash.
                img.titleRu?.takeIf { it.isNotBlank() }?.let { Text(it, color = DzMuted, fontSize = 12.sp) }
                Text("Tertip: ${img.position}", color = DzMuted, fontSize = 11.sp)
            }
            if (!img.isVisible) DzBadge("Gizlenen", BadgeColor.NEUTRAL)
            DzMoreActionsButton(
                img.titleTk,
                listOf(
                    DzAction(
                        label = L.edit,
                        icon = Icons.Default.Edit,
                        onClick = remember(img) { { editState.value = img } },
                    ),
                    DzAction(
                        label = L.delete,
                        destructive = true,
                        icon = Icons.Default.Delete,
                        onClick = remember(img) { { deleteState.value = img } },
                    ),
                ),
            )
        }
    }
}
