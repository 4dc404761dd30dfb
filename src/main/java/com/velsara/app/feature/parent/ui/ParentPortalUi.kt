/*
 * Composables for the parent portal. ParentScreenFrame passes the store's refresh state to
 * PortalFrame. ChildTabsPanel draws one tab per child and, below it, a gradient panel whose shape
 * depends on the child count and the selected index; the caller fills the panel. ChildSquare draws
 * each tab's avatar or colored initial with an optional unpaid badge, and ChildPanelTitle is a
 * header meant for that panel. The caller owns the selection: the panel reads selectedChildId and
 * only reports taps through onSelect.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.isRealImage
import com.velsara.app.core.ui.portal.JoinedTab
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpScreenTitle
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.ui.portal.panelShape
import com.velsara.app.feature.parent.data.ParentChildSummaryDto

/** Wraps a parent screen's content in the portal frame with refresh support. */
@Composable
fun ParentScreenFrame(store: ParentPortalStore, content: LazyListScope.() -> Unit) {
    // The frame gets the store's refreshing flag, and store.refreshAll is passed as the refresh
    // callback.
    PortalFrame(isRefreshing = store.refreshing, onRefresh = store::refreshAll, content = content)
}

/**
 * Joined child tabs above a gradient panel showing the selected child's content.
 * The tabs are only shown when there is more than one child. Each square shows either the
 * child's photo (via [DzRemoteImage]) or, with no photo, a palette color with the initial centered.
 */
@Composable
fun ChildTabsPanel(
    children: List<ParentChildSummaryDto>,
    selectedChildId: Int?,
    onSelect: (Int) -> Unit,
    showUnpaidBadge: Boolean,
    panel: @Composable ColumnScope.(ParentChildSummaryDto) -> Unit,
) {
    // With no children nothing is drawn, which also keeps children[selIndex] below from indexing
    // an empty list.
    if (children.isEmpty()) return
    val n = children.size
    // A null or unmatched selectedChildId makes indexOfFirst return -1, which is coerced to 0 so
    // the first child is shown.
    val selIndex = children.indexOfFirst { it.id == selectedChildId }.coerceAtLeast(0)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        // A single child gets no tab row, only the panel.
        if (n > 1) {
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                val gap = 12.dp
                // Square size so that all tabs fit across the available width.
                val squareSize = ((maxWidth - gap * (n - 1)) / n - 16.dp).coerceIn(28.dp, 140.dp)
                Row(
                    Modifier,
                    horizontalArrangement = Arrangement.spacedBy(gap),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The index drives the selected state and the first and last flags, and
                    // weight(1f) splits the row width equally among the tabs.
                    children.forEachIndexed { i, child ->
                        JoinedTab(
                            selected = i == selIndex,
                            first = i == 0,
                            last = i == n - 1,
                            selectedColor = Pp.tealDark,
                            unselectedColor = Pp.tabOff,
                            onClick = { onSelect(child.id) },
                            modifier = Modifier.weight(1f),
                        ) {
                            // When showUnpaidBadge is false the count is passed as 0, which
                            // ChildSquare treats as no badge.
                            ChildSquare(child, i, squareSize, if (showUnpaidBadge) child.unpaidInvoicesCount else 0)
                        }
                    }
                }
            }
        }
        // Gradient panel below the tabs with the selected child's content.
        val shape = panelShape(n, selIndex, 20.dp)
        Column(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Pp.profileGradient)
                .padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The lambda always receives a real child, because selIndex was coerced into range and
            // the list is non-empty.
            panel(children[selIndex])
        }
    }
}

@Composable
private fun ChildSquare(child: ParentChildSummaryDto, index: Int, size: Dp, unpaidCount: Int) {
    val radius = RoundedCornerShape(12.dp)
    Box(Modifier.size(size), contentAlignment = Alignment.TopStart) {
        // The photo is used only when isRealImage accepts the URL; otherwise a colored initial is
        // drawn.
        if (isRealImage(child.avatarUrl)) {
            DzRemoteImage(child.avatarUrl, Modifier.fillMaxSize().clip(radius))
        } else {
            // The initial comes from firstName when known() returns it, otherwise from fullName;
            // an empty name gives "?".
            val letter = (child.firstName.known() ?: child.fullName).firstOrNull()?.toString()?.uppercase() ?: "?"
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(radius)
                    .background(Pp.kids[index % Pp.kids.size]),
                contentAlignment = Alignment.Center,
            ) {
                // The letter scales with the square: a 96dp square gives a 43.2sp letter.
                Text(letter, color = Color.White, fontSize = (size.value * 0.45f).sp, fontWeight = FontWeight.Bold)
            }
        }
        // Zero or negative counts draw no badge.
        if (unpaidCount > 0) {
            val badge = unpaidCount.toString()
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(3.dp)
                    .defaultMinSize(minWidth = 20.dp, minHeight = 20.dp)
                    .border(2.dp, Color.White, CircleShape)
                    .clip(CircleShape)
                    .background(Pp.red)
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.Center,
            ) { Text(badge, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
        }
    }
}

/** Pill badge with the student ID above the large child name (panel header). */
@Composable
fun ChildPanelTitle(child: ParentChildSummaryDto, nameFontSp: Int = 22) {
    // The student ID is uppercased before L.studentIdBadge formats it.
    Text(
        L.studentIdBadge(child.studentId.uppercase()),
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White.copy(alpha = 0.18f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.7.sp,
    )
    // Line height is 1.25 times the font size, so the default 22 gives 27.5sp.
    Text(
        child.fullName,
        color = Color.White,
        fontSize = nameFontSp.sp,
        fontWeight = FontWeight.ExtraBold,
        lineHeight = (nameFontSp * 1.25f).sp,
    )
}

/** A portal screen title with its glyph in front. */
@Composable
fun ScreenTitle(text: String, icon: ImageVector) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = Pp.amber, modifier = Modifier.size(22.dp))
        PpScreenTitle(text)
    }
}

/** Icons the parent screens show beside a screen title. */
object PortalGlyph {
    val Star: ImageVector get() = Icons.Default.Star
}
