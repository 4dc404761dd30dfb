/*
 * Holds fixed composable lambdas for the teacher Dcoin screen. There is a title item for a lazy
 * list, and a panel showing the teacher's coin balance and weekly totals taken from a
 * TeacherHomeDto. There is also the icon and label for each folder tab, picked by tab index, and
 * the history list drawn from a TeacherDcoinHistoryDto. Each lambda is stored once in a val of the
 * object, so callers pass the same instance on every recomposition instead of building a new one.
 * None of them keep state; all data arrives as arguments.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Toll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.PortalIdPanel
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.PpScreenTitle
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.teacher.data.TeacherDcoinHistoryDto
import com.velsara.app.feature.teacher.data.TeacherHomeDto

internal object ComposableSingletonsTeacherDcoinScreen {
    internal val giveDcoinTitleItem: @Composable (LazyItemScope.() -> Unit) = {
        PpScreenTitle(L.giveDcoinTitle)
    }

    /**
     * Reads only teacher.name for the badge and the dcoin balance and weekly figures from the home
     * DTO. The amber balance row and the weekly line below it both sit inside the PortalIdPanel
     * content slot.
     */
    internal val homeBalancePanel: @Composable ((TeacherHomeDto) -> Unit) = { home ->
        PortalIdPanel(
            L.teacherBadge(home.teacher.name),
            "",
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Pp.amberBg)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // contentDescription is null, so accessibility services skip this icon and the
                // balance label beside it carries the meaning.
                Icon(
                    imageVector = Icons.Outlined.Toll,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = Pp.amberIcon,
                )
                Column {
                    Text(
                        text = L.myDcoinBalance,
                        color = Pp.warnText,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = buildAnnotatedString {
                            // Number and unit share one Text but differ in size. The formatted
                            // balance uses the Text's 30 sp, while the " DC" suffix is wrapped in
                            // a 16 sp span, so the unit renders smaller right after the number.
                            append(DzNum.fmt(home.dcoin.balance))
                            withStyle(SpanStyle(fontSize = 16.sp)) { append(" DC") }
                        },
                        color = Pp.amber,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 33.sp,
                    )
                }
            }
            // The given amount is the first argument and the taken amount the second; swapping
            // them would swap the two figures in the sentence.
            Text(
                text = L.weekDcoin(
                    DzNum.fmt(home.dcoin.weekGiven),
                    DzNum.fmt(home.dcoin.weekTaken),
                ),
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }

    /**
     * Only index 0 is special: it gets the Add icon and the give label. Every other index,
     * including 1 and any out-of-range value, gets the History icon and the history label. Icon
     * and label are chosen by separate checks, so a new tab needs both updated together.
     */
    internal val folderTabContent: @Composable (RowScope.(Int) -> Unit) = { index ->
        val icon = when (index) {
            0 -> Icons.Default.Add
            else -> Icons.Outlined.History
        }
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Pp.teal,
        )
        Text(
            text = if (index == 0) L.giveTab else L.historyTab,
            color = Pp.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * An empty item list shows a single note instead of rows. Otherwise one HistoryRow is emitted
     * per item, in list order, without a lazy list, so every row is composed at once.
     */
    internal val historyListContent: @Composable ((TeacherDcoinHistoryDto) -> Unit) = { h ->
        if (h.items.isEmpty()) {
            PpNote(L.noDcoinHistoryYet)
        } else {
            h.items.forEach { dto -> HistoryRow(dto) }
        }
    }
}
