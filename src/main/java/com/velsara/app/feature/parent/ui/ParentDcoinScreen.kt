/*
 * Renders the parent portal's D-coin page for the selected child, reading everything from the
 * shared ParentPortalStore and asking it to load the overview, the child's detail and the child's
 * ranking. The overview picks one of four states: error, loading, empty or the child panel. The
 * selected child's detail feeds the balance card and the history tab, and the per-child ranking
 * maps feed the ranking tab. Changing the selected child starts new detail and ranking loads for
 * that id. DcoinRow draws one history entry as a card with a signed amount, a title, a teacher and
 * class line, and the balance after.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Toll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.portal.DcoinRankingPanel
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpAmount
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpEmpty
import com.velsara.app.core.ui.portal.PpLoading
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.parent.data.ParentDcoinHistoryItemDto

@Composable
fun ParentDcoinScreen(store: ParentPortalStore) {
    // Keyed on Unit, so this runs once when the screen enters composition, whatever child is
    // selected.
    LaunchedEffect(Unit) { store.ensureOverview() }
    val childId = store.selectedChildId
    // Keyed on childId, so each change of selection launches both loads for the new id, passed
    // exactly as read even when it is null.
    LaunchedEffect(childId) {
        store.ensureDetail(childId)
        store.ensureRanking(childId)
    }
    // false means the ranking tab. rememberSaveable keeps the choice through activity recreation.
    var historyTab by rememberSaveable { mutableStateOf(false) }

    ParentScreenFrame(store) {
        item(key = "title") { ScreenTitle(L.dcoinTitle, PortalGlyph.Star) }
        val overview = store.overview
        // Null both when no child is selected and when the store has no detail for that child yet.
        // The fallbacks below handle both cases the same way.
        val detail = childId?.let { store.details[it] }
        when {
            // The error wins only while no overview exists. Once an overview is present, a later
            // overviewError is not shown here and the existing overview stays. Retry calls
            // refreshAll, not just the overview load.
            overview == null && store.overviewError != null -> item(key = "error") {
                DzErrorState(store.overviewError!!, onRetry = store::refreshAll)
            }
            overview == null -> item(key = "loading") { PpLoading(L.loading) }
            overview.children.isEmpty() -> item(key = "empty") {
                PpEmpty(L.noStudent, L.parentNoChild)
            }
            else -> {
                item(key = "children") {
                    ChildTabsPanel(
                        children = overview.children,
                        selectedChildId = childId,
                        onSelect = { store.selectedChildId = it },
                        false,
                    ) { child ->
                        ChildPanelTitle(child, 20)
                        // The detail's balance is preferred. Until it arrives, the overview's
                        // per-child dcoinBalance is shown, so the card never waits on the detail.
                        val balance = detail?.dcoin?.balance ?: child.dcoinBalance
                        // Lifetime earnings show only when the detail is loaded and the total is
                        // above zero. A zero or negative total hides the right-hand column.
                        val earned = detail?.dcoin?.totalLifetimeEarned?.takeIf { it > 0.0 }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(Pp.amberBg)
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Icon(
                                Icons.Outlined.Toll,
                                contentDescription = null,
                                tint = Pp.amberIcon,
                                modifier = Modifier.size(36.dp),
                            )
                            // weight(1f) gives this column all the leftover width, which pushes
                            // the earned column against the right edge.
                            Column(Modifier.weight(1f)) {
                                Text(
                                    L.dcoinBalanceTitle,
                                    color = Pp.warnText,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                // One annotated string puts the number at 30sp and the " DC"
                                // suffix at 16sp, so both share one baseline.
                                Text(
                                    buildAnnotatedString {
                                        append(DzNum.fmt(balance))
                                        withStyle(SpanStyle(fontSize = 16.sp)) { append(" DC") }
                                    },
                                    color = Pp.amber,
                                    fontSize = 30.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    lineHeight = 33.sp,
                                )
                            }
                            if (earned != null) {
                                Column(horizontalAlignment = Alignment.End) {
                                    Text(
                                        L.totalEarned,
                                        color = Pp.warnText,
                                        fontSize = 11.sp,
                                    )
                                    // The "+" is written unconditionally, since only values above
                                    // zero reach this branch.
                                    Text(
                                        "+${DzNum.fmt(earned)}",
                                        color = Pp.amber,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                    }
                }
                // Tab 0 shows the ranking, tab 1 the D-coin history
                item(key = "tabs") {
                    // The boolean maps to index 0 or 1. onChange sets history only for index 1,
                    // and any other index shows the ranking.
                    FolderTabs(
                        count = 2,
                        selectedIndex = if (historyTab) 1 else 0,
                        onSelect = { historyTab = it == 1 },
                        tab = { index -> Text(if (index == 0) L.dcoinRanking else L.dcoinHistory) },
                    ) {
                        if (historyTab) {
                            // Null when no child is selected, because the lookup is skipped for a
                            // null id.
                            val err = childId?.let { store.detailErrors[it] }
                            when {
                                // The non-null assertion on childId holds here: err can only be
                                // non-null when childId was non-null.
                                detail == null && err != null ->
                                    DzErrorState(err, onRetry = { store.retryDetail(childId!!) })
                                // With no detail and no error, the loading box stays. This
                                // includes the case where no child is selected.
                                detail == null -> Box(
                                    Modifier.fillMaxWidth().height(140.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) { DzLoadingBox(message = L.loading) }
                                // detail is smart-cast to non-null in this and the next branch.
                                detail.dcoin.history.isEmpty() ->
                                    PpNote(L.noDcoinHistoryYet)
                                else -> detail.dcoin.history.forEach { DcoinRow(it) }
                            }
                        } else {
                            // The ranking and its error use the same per-child map pattern as the
                            // detail and its error.
                            val ranking = childId?.let { store.rankings[it] }
                            val rankingErr = childId?.let { store.rankingErrors[it] }
                            when {
                                // As with history, rankingErr is non-null only when childId was,
                                // so the assertion holds.
                                ranking == null && rankingErr != null ->
                                    DzErrorState(rankingErr, onRetry = { store.reloadRanking(childId!!) })
                                ranking == null -> Box(
                                    Modifier.fillMaxWidth().height(140.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) { DzLoadingBox(message = L.loading) }
                                else -> key(childId) {
                                    // Wrapped in key(childId), so any state the panel remembers is
                                    // dropped and rebuilt for a new child instead of carrying
                                    // over. childName falls back to an empty string when no child
                                    // is selected.
                                    DcoinRankingPanel(
                                        summary = ranking,
                                        showMonth = false,
                                        childName = store.selectedChild?.fullName.orEmpty(),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun DcoinRow(dto: ParentDcoinHistoryItemDto) {
    // The sign comes from isNegative, not from the sign of amount. The amount is shown as its
    // absolute value, so an entry with amount -5 flagged negative shows a typographic minus, then
    // 5 formatted.
    val negative = dto.isNegative()
    PpCard(
        padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        gap = 6.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A dash is shown when known yields null for the date.
            Text(
                known(dto.displayDate) ?: "—",
                modifier = Modifier.weight(1f),
                color = Pp.muted,
                fontSize = 13.sp,
            )
            PpAmount(
                text = "${if (negative) "−" else "+"}${DzNum.fmt(abs(dto.amount))} DC",
                positive = !negative,
            )
        }
        // The title tries reason, then typeText, then the literal "D-coin".
        Text(
            known(dto.reason) ?: known(dto.typeText) ?: "D-coin",
            color = Pp.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // Teacher and class are joined with " · ", and any part for which known yields null is
        // dropped. With both missing the result is an empty string.
        val teacher = listOfNotNull(
            known(dto.teacherName),
            known(dto.className),
        ).joinToString(" · ")
        val after = known(dto.balanceAfter)
        // The bottom row is left out only when both parts are absent. With only a balance, the
        // left side shows "Classbook".
        if (teacher.isNotEmpty() || after != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    teacher.ifEmpty { "Classbook" },
                    modifier = Modifier.weight(1f),
                    color = Pp.muted,
                    fontSize = 13.sp,
                )
                // The balance after is shown as its own string, without DzNum formatting.
                if (after != null) {
                    Text(
                        after,
                        color = Pp.muted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
