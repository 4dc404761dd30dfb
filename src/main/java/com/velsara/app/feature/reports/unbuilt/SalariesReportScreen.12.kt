package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.TeacherSalaryRowDto

/**
 * Card for one teacher's salary row: net cash, status, earnings breakdown, an optional per-class
 * list and the paid toggle.
 */
@Composable
private fun TeacherSalaryCard(
    dto: TeacherSalaryRowDto,
    highlighted: Boolean,
    onTogglePaid: () -> Unit,
    onStatusClick: () -> Unit,
    onBankClick: () -> Unit,
) {
    // The expanded flag is saved across configuration changes. Inside a list it follows this
    // card's position in the composition unless the caller keys it.
    var expanded by rememberSaveable { mutableStateOf(false) }
    DzCard {
        Row(verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.teacherName, fontWeight = FontWeight.Bold, color = DzNavy)
                Text(
                    listOfNotNull(dto.branchName, dto.mobilePhone).joinToString(" · "),
                    fontSize = 12.sp, color = DzMuted,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("${DzNum.fmt(dto.netCashToPay)} TMT", fontWeight = FontWeight.Bold, color = DzTeal)
                Text("Nagt beriljek", fontSize = 10.sp, color = DzMuted)
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            DzChip(
                "${dto.statusName ?: "—"} (${DzNum.fmt(dto.statusMinRate)}-${DzNum.fmt(dto.statusMaxRate)})",
                DzOrange,
                modifier = Modifier.clickable(onClick = onStatusClick),
            )
            // officialStatusText wins when present. Only when it is null is the label derived from
            // isOfficial.
            DzChip(dto.officialStatusText ?: if (dto.isOfficial) "Resmi" else "Nagt")
            Spacer(Modifier.weight(1f))
            // Both this link and the status chip call onStatusClick.
            Text(
                "Statusy üýtget",
                modifier = Modifier.clickable(onClick = onStatusClick),
                color = DzTeal,
                fontSize = 12.sp,
            )
        }
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
        Text(
            "${dto.totalActiveClasses} topar · ${DzNum.fmt(dto.regularHoursWorked)} sagat · Esasy hak: ${DzNum.fmt(dto.baseTeachingEarnings)}",
            fontSize = 12.sp, color = DzNavy,
        )
        Text(
            "Zamena: +${DzNum.fmt(dto.substitutionBonusEarnings)} (${dto.substitutedHoursGiven} sag) / -${DzNum.fmt(dto.absentHoursDeduction)} (${dto.absentHoursSubstitutedByOther} sag)",
            fontSize = 12.sp, color = DzMuted,
        )
        Text(
            "Jemi gazanç: ${DzNum.fmt(dto.grossSalary)} TMT",
            fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = DzNavy,
        )
        Text(
            "Bank: ${DzNum.fmt(dto.bankCardTransferAmount)} · Awans: ${DzNum.fmt(dto.advanceDeduction)} · Bonus: ${DzNum.fmt(dto.bonusAmount)}",
            fontSize = 12.sp, color = DzMuted,
        )
        if (expanded) {
            dto.classes.forEach { c ->
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                Text(c.className, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = DzNavy)
                Text(
                    "${c.studentCount} talyp · ${DzNum.fmt(c.monthHoursWorked)}/${c.totalCourseHours} sag · ${DzNum.fmt(c.appliedClampedRate)} TMT/sag → ${DzNum.fmt(c.classEarnings)} TMT",
                    fontSize = 11.sp, color = DzMuted,
                )
                // The day-by-hours breakdown is drawn only when the class has lesson days this
                // month. With zero days the line is skipped entirely.
                if (c.lessonDaysInMonth > 0) {
                    // The teacher-count divisor is shown only when more than one teacher shares
                    // the class. A count of 1 or less adds no suffix.
                    val mugallymSuffix = if (c.teacherShareCount > 1) " ÷ ${c.teacherShareCount} mugallym" else ""
                    Text(
                        "${c.lessonDaysInMonth} gün × ${DzNum.fmt(c.hoursPerLessonDay)} sag$mugallymSuffix",
                        fontSize = 11.sp, color = DzMuted,
                    )
                }
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (dto.classes.isNotEmpty()) {
                Text(
                    if (expanded) "Gizle" else "Synplar (${dto.classes.size})",
                    modifier = Modifier.weight(1f).clickable { expanded = !expanded },
                    color = DzTeal, fontSize = 12.sp,
                )
            } else {
                // With no classes the spacer takes the toggle's weight, so the bank button stays
                // at the right edge either way.
                Spacer(Modifier.weight(1f))
            }
            DzButton("Bank/Awans/Bonus", onBankClick, compact = true)
        }
        PaidRow(dto.isPaid, dto.paidAt, dto.paidByName, highlighted, onTogglePaid)
    }
}
