/*
 * Renders the teacher's school market page inside a portal frame, with a title and hint, a
 * premium-balance QR card and a purchase history list. On first composition it asks the store's
 * home and vending loaders to load, and the frame's pull-to-refresh calls refreshAll. The QR
 * card's balance and the history both read store.vending, while the ID footer reads the teacher
 * code from store.home.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.LoadableContent
import com.velsara.app.core.ui.portal.PortalFrame
import com.velsara.app.core.ui.portal.PortalPremiumQrCard
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpScreenTitle
import com.velsara.app.core.util.DzNum
import kotlin.Unit

@Composable
fun TeacherMarketScreen(store: TeacherPortalStore) {
    // Keyed on Unit, so the ensure calls run once when the screen enters composition and not on
    // each recomposition; home is requested before vending.
    LaunchedEffect(Unit) {
        store.home.ensure()
        store.vending.ensure()
    }
    // Null until home has a value or when the teacher has no code; the footer then shows just "ID:
    // ".
    val code = store.home.value?.teacher?.code
    PortalFrame(
        isRefreshing = store.refreshing,
        onRefresh = store::refreshAll,
        subtitle = L.teacherPanel,
    ) {
        item(key = "title") {
            PpScreenTitle(L.schoolMarket)
            Text(
                text = L.vendingQrHint,
                color = Pp.mutedText,
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        item(key = "qr") {
            // The balance shows the placeholder "… TMT" while vending has no value; otherwise it
            // shows the premium balance formatted by DzNum.money, followed by " TMT".
            PortalPremiumQrCard(
                title = L.myPremiumBalance,
                subtitle = L.vendingQrHintShort,
                balanceText = store.vending.value?.let { DzNum.money(it.premiumBalanceTmt) + " TMT" } ?: "… TMT",
                idLabel = "ID: ${(code ?: "").uppercase()}",
                qrKey = Unit,
                // Maps the repository's QR result to the QR payload string.
                fetchQr = { store.repository.getVendingQr().map { it.qr } },
            )
        }
        item(key = "history") {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Pp.mint)
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = L.purchaseHistory,
                    color = Pp.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(start = 2.dp),
                )
                // The empty-state text shows only when a summary is present and its transaction
                // list is empty.
                LoadableContent(store.vending) { summary ->
                    if (summary.history.isEmpty()) {
                        Text(L.portalNoTransactions, color = Pp.mutedText, fontWeight = FontWeight.ExtraBold)
                    } else {
                        ComposableSingletonsTeacherMarketScreen.vendingHistoryContent(summary)
                    }
                }
            }
        }
    }
}
