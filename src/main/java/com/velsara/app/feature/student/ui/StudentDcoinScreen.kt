/*
 * Shows a student's D-coin balance with two tabs, one for ranking and one for transaction history.
 * The screen asks the store to load the profile and the ranking, then builds a refreshable list of
 * title, balance box and tabs. The profile feeds the balance box, the history rows and the student
 * name passed to the ranking panel, while the ranking tab draws from its own loadable source. Each
 * history entry is drawn by DcoinRow, which picks fallback text for missing fields.
 */
package com.velsara.app.feature.student.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.DcoinRankingPanel
import com.velsara.app.core.ui.portal.FolderTabs
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpAmount
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.PpScreenTitle
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.student.data.StudentPortalDcoinHistoryItem

import kotlin.collections.listOfNotNull
import kotlin.math.abs

/** الطالب › رصيد D-coin بتبويبين: الترتيب والسجل. */
@Composable
fun StudentDcoinScreen(store: StudentPortalStore) {
    // Keyed on Unit, so both loads start once when the screen enters composition and not on every
    // recomposition; pull-to-refresh goes through refreshAll instead.
    LaunchedEffect(Unit) { store.profile.ensure(); store.ranking.ensure() }
    // rememberSaveable keeps the chosen tab across configuration changes and process recreation.
    var history by rememberSaveable { mutableStateOf(false) } // true = السجل (التبويب 1), false = الترتيب (التبويب 0)

    PortalFrame(
        isRefreshing = store.refreshing,
        onRefresh = store::refreshAll,
    ) {
        item("title") { PpScreenTitle(L.navDcoin) }
        item("balance") {
            LoadableContent(store.profile) {
                DcoinBalanceBox(balance = it.studentDcoinBalance, earned = it.totalLifetimeEarned)
            }
        }
        item("tabs") {
            // The tabs item renders nothing until the profile has a value, because both tabs need
            // profile data: the history list and the student's full name.
            val static = store.profile.value ?: return@item
            FolderTabs(
                count = 2, selectedIndex = if (history) 1 else 0, onSelect = { history = it == 1 },
                tab = { Text(if (it == 0) L.dcoinRanking else L.dcoinHistory) },
            ) {
                if (history) {
                    // An empty history shows a note instead of an empty card area.
                    if (static.dcoinHistory.isEmpty()) PpNote(L.noDcoinHistoryYet)
                    else static.dcoinHistory.forEach { DcoinRow(it) }
                } else {
                    // The ranking has its own loading state, so this tab can still be loading or
                    // failing after the profile has arrived.
                    LoadableContent(store.ranking) {
                        DcoinRankingPanel(
                            data = it,
                            expo = true,
                            studentName = static.fullName,
                        )
                    }
                }
            }
        }
    }
}

/** صندوق الرصيد: أيقونة + الرصيد الحالي + إجمالي الأرباح (إن كان موجبًا). */
@Composable
fun DcoinBalanceBox(balance: Double, earned: Double) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .background(Pp.amberBg)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(Icons.Outlined.Toll, null, Modifier.size(36.dp), tint = Pp.amberIcon)
        Column(Modifier.weight(1f)) {
            Text(
                L.dcoinBalanceTitle, color = Pp.warnText,
                fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
            Text(
                buildAnnotatedString {
                    // The unit " DC" is appended in a smaller 16sp span, so the number stays at
                    // 30sp and the suffix reads as a label.
                    append(DzNum.fmt(balance))
                    withStyle(SpanStyle(fontSize = 16.sp)) { append(" DC") }
                },
                color = Pp.amber, fontSize = 30.sp,
                fontWeight = FontWeight.ExtraBold, lineHeight = 33.sp,
            )
        }
        // Zero or negative earnings hide the whole right-hand column, not just the value.
        if (earned > 0) {
            Column(horizontalAlignment = Alignment.End) {
                Text(L.totalEarned, color = Pp.warnText, fontSize = 11.sp)
                Text(
                    "+" + DzNum.fmt(earned), color = Pp.amber,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// --- صف حركة D-coin: التاريخ والمبلغ، ثم السبب، ثم المعلّم/الصف والرصيد بعد الحركة ---

@Composable
private fun DcoinRow(item: StudentPortalDcoinHistoryItem) {
    val neg = item.isNegative
    PpCard(gap = 6.dp, padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                known(item.displayDate) ?: "—", modifier = Modifier.weight(1f),
                fontSize = 13.sp, color = Pp.muted,
            )
            // The sign comes from isNegative and the magnitude from abs(amount), so an amount of
            // -5.0 flagged negative becomes "−" + fmt(5.0) + " DC", using the Unicode minus sign,
            // and is styled as not good.
            PpAmount("${if (neg) "−" else "+"}${DzNum.fmt(abs(item.amount))} DC", positive = !neg)
        }
        // The title falls back in order: reason, then typeText, then the literal "D-coin" when
        // known yields null for both.
        Text(
            known(item.reason) ?: known(item.typeText) ?: "D-coin",
            fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Pp.text,
        )
        // Missing parts are dropped before joining. A teacher "A" and a class "B" give "A · B",
        // one present gives just that name, and neither gives an empty string.
        val summary = listOfNotNull(known(item.teacherName), known(item.className)).joinToString(" · ")
        val after = known(item.balanceAfter)
        // The bottom row is left out entirely when there is neither a summary nor a balance-after
        // value.
        if (summary.isNotEmpty() || after != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    summary.ifEmpty { "Brightleaf" }, modifier = Modifier.weight(1f),
                    fontSize = 13.sp, color = Pp.muted,
                )
                if (after != null) {
                    Text(after, fontSize = 13.sp, color = Pp.muted, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
