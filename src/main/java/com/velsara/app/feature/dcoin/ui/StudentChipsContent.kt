/*
 * Emits chips for a student's deposit progress against the required deposit, the spendable balance
 * in DC and TMT, and any deposit shortfall.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.dcoin.data.DcoinStats
import com.velsara.app.feature.dcoin.data.DcoinStudent

@Composable
internal fun StudentChipsContent(student: DcoinStudent, stats: DcoinStats) {
    DzChip("Depozit: ${DzNum.fmt(student.depositBalance)}/${DzNum.fmt(stats.requiredDepositCoins)}")
    // The TMT figure is the spendable balance times the redemption rate; for example, 40 DC at
    // 0.25 gives 10 TMT.
    DzChip(
        "Harçlap bolýan: ${DzNum.fmt(student.spendableBalance)} DC " +
            "(${DzNum.fmt(student.spendableBalance * stats.redemptionRateInTmt)} TMT)",
        dzTeal,
    )
    // The shortfall chip appears only for a positive deficit; a zero deficit hides it.
    if (student.depositDeficit > 0.0) {
        DzChip("Kemi: ${DzNum.fmt(student.depositDeficit)}", dzRed, Color(0xFFFEF2F2))
    }
}
