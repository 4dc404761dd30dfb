/*
 * Renders one family group inside a column with the parent name, counts and phone, an optional
 * match reason, and one clickable line per student. Sessions allowed to allocate Dcoin also get a
 * button that sets a family-wide cashback target. Student lines navigate through onNavigate, while
 * the button writes to cashbackState.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.reports.data.FamilySiblingGroupDto

class FamilySiblingGroupCard(
    private val dto: FamilySiblingGroupDto,
    private val sessionRepo: SessionRepository,
    private val onNavigate: (AppRoute) -> Unit,
    private val cashbackState: MutableState<CashbackTarget?>,
) {

    /**
     * Declared as a ColumnScope extension, so callers invoke it from inside a Column and the texts
     * stack vertically.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Text(dto.parentName ?: "Maşgala", color = dzNavy, fontWeight = FontWeight.Bold)
        Text(
            "${dto.childrenCount} çaga · ${dto.totalFamilyEnrollments} ýazgy · ${dto.contactPhone ?: ""}",
            color = dzMuted, fontSize = 12.sp,
        )
        // The reason line is skipped when there is none, so cards without a match reason stay
        // shorter.
        if (dto.familyMatchReason != null) {
            Text(dto.familyMatchReason, color = dzMuted, fontSize = 11.sp)
        }
        // Each student gets its own StudentDetailClick, so tapping a name opens that student's
        // detail route.
        dto.students.forEach { s ->
            Text(
                "• ${s.fullName} (${s.enrolledClassesCount} synp)",
                color = dzTeal, fontSize = 13.sp,
                modifier = Modifier.clickable(onClick = StudentDetailClick(onNavigate, s)),
            )
        }
        // The button is only composed when the session holds the DcoinAllocate permission, so
        // without it no cashback can be started from this card.
        if (sessionRepo.can("DcoinAllocate")) {
            DzButton(
                "Ähli çagalara Cashback ber",
                onClick = FamilyCashbackClick(dto, cashbackState),
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                secondary = true,
            )
        }
    }
}
