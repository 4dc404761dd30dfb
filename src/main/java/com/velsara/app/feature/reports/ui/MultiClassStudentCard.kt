/*
 * Renders one student enrolled in several classes. The card shows a clickable name that opens the
 * student's detail, the class count with a formatted Dcoin balance, a flowing row of class chips,
 * and an optional cashback button. Navigation goes through onNavigate, and the cashback button
 * hands this student and cashbackState to OpenCashbackAction.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.MultiClassStudentDto

class MultiClassStudentCard(
    private val sessionRepo: SessionRepository,
    private val dto: MultiClassStudentDto,
    private val onNavigate: (AppRoute) -> Unit,
    private val cashbackState: MutableState<CashbackTarget?>,
) {

    /**
     * As a ColumnScope extension, it must be called inside a Column, which stacks the name row,
     * the chips and the button.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // weight(1f) makes this column take the row's remaining width, which lets long names
            // wrap instead of overflowing.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The name is the only navigation target on this card, and its StudentDetailClick
                // uses this dto's studentId.
                Text(
                    dto.fullName,
                    color = dzTeal,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable(onClick = StudentDetailClick(onNavigate, dto))
                )
                // The balance goes through DzNum.fmt before the DC suffix is appended, so the
                // displayed number follows that helper's formatting.
                Text(
                    "${dto.enrolledClassesCount} synp · ${DzNum.fmt(dto.dcoinBalance)} DC",
                    color = dzMuted,
                    fontSize = 12.sp
                )
            }

        }
        // The chips sit outside the Row, below the name block, and their content comes from
        // studentClassChips for the same dto.
        DzFlowRow(content = studentClassChips(dto))
        // Composed only when the session holds DcoinAllocate, so users without that permission see
        // no cashback entry point here.
        if (sessionRepo.can("DcoinAllocate")) DzButton(
            "Dcoin Cashback ber",
            onClick = OpenCashbackAction(dto, cashbackState),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            secondary = true
        )

    }
}
