/*
 * Provides the market screen's title item and the renderer for a staff member's vending history.
 * Each entry of StaffVendingSummaryDto.history becomes a card showing the time, the item name, a
 * "Premium" detail line and a signed TMT amount on the right.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpAmount
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.core.ui.portal.PpScreenTitle
import com.velsara.app.core.ui.portal.known
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.teacher.data.StaffVendingSummaryDto

internal object ComposableSingletonsTeacherMarketScreen {
    internal val marketTitleItem: @Composable (LazyItemScope.() -> Unit) = {
        PpScreenTitle(L.navMarket)
    }

    /**
     * The note and the loop are independent. With an empty history the note shows and forEach
     * draws nothing; with entries there is no note. Cards are emitted directly, not lazily.
     */
    internal val vendingHistoryContent: @Composable ((StaffVendingSummaryDto) -> Unit) = { v ->
        if (v.history.isEmpty()) PpNote(L.noPurchasesYet)
        v.history.forEach { item ->
            PpCard(
                padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) gives the text column all the width left after the amount, so
                    // long names wrap instead of pushing the amount out of the row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Text(
                            text = DzDates.toDmyTime(item.at),
                            color = Pp.muted,
                            fontSize = 13.sp,
                        )
                        // Uses the result of known(item.item) when it is non-null; otherwise it
                        // falls back to the premium type label built from item.type.
                        Text(
                            text = known(item.item) ?: L.premiumType(item.type),
                            color = Pp.text,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // Machine part is shown only when the machine id is known
                        Text(
                            text = listOfNotNull(
                                "Premium",
                                known(item.machineId)?.let { "${L.machineLabel}: $it" },
                            ).joinToString(" \u00b7 "),
                            color = Pp.muted,
                            fontSize = 13.sp,
                        )
                    }
                    // Income gets "+" and anything else gets the Unicode minus sign U+2212 rather
                    // than a hyphen. The same isIncome flag is passed to PpAmount, so the sign and
                    // its styling always agree.
                    val sign = if (item.isIncome) "+" else "\u2212"
                    PpAmount("$sign${DzNum.money(item.amountTmt)} TMT", item.isIncome)
                }
            }
        }
    }
}
