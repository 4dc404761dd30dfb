/*
 * Renders the body of one absent-class card inside a column. A header row shows the class name and
 * a chip counting its absent students, followed by a muted line of subject, shift and teacher.
 * Each student then gets a row below a divider, with a numbered name, contact details, optional
 * notes and a status chip. Tapping the class name or a student block hands an AppRoute to
 * onNavigate. The composable holds no state of its own.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.reports.data.AbsentClassDto

@Composable
fun ColumnScope.AbsentClassCardContent(
    c: AbsentClassDto,
    onNavigate: (com.velsara.app.core.navigation.AppRoute) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the name all leftover width, so the count chip stays at the right edge;
        // a tap opens ClassDetail for c.classId.
        Text(
            c.className, color = DzTeal, fontWeight = FontWeight.Bold,
            modifier = Modifier
                .weight(1f)
                .clickable { onNavigate(com.velsara.app.core.navigation.AppRoute.ClassDetail(c.classId)) },
        )
        DzChip("${c.students.size} gelmedi", Color.White, DzRed)
    }
    // Null and blank parts are dropped before joining, so subject "Math", a null shift and teacher
    // "" show just "Math" with no stray separators.
    Text(listOfNotNull(c.subjectName, c.shiftName, c.teacherName).filter { it.isNotBlank() }.joinToString(" · "), color = DzMuted, fontSize = 12.sp)

    // i is zero-based, so the first student is shown as "1.". A divider precedes every row,
    // including the first, which separates it from the header.
    c.students.forEachIndexed { i, s ->
        HorizontalDivider(Modifier.padding(vertical = 4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                Modifier
                    .weight(1f)
                    .clickable { onNavigate(com.velsara.app.core.navigation.AppRoute.StudentDetail(s.studentId)) },
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // fill = false lets a long name shrink so the excused chip still fits, while a
                    // short name does not stretch.
                    Text(
                        "${i + 1}. ${s.name}",
                        color = DzNavy, fontWeight = FontWeight.SemiBold, fontSize = 13.sp,
                        modifier = Modifier.weight(1f, fill = false),
                    )
                    if (s.isExcused) {
                        DzChip("Sebäpli", DzOrange, Color(0xFFFFFBEB), modifier = Modifier.padding(start = 6.dp))
                    }
                }
                Text(listOfNotNull(s.mobilePhone, s.phone2, s.parentName).filter { it.isNotBlank() }.joinToString(" · "), color = DzMuted, fontSize = 11.sp)
                // Notes are rendered only when non-null and not blank.
                s.notes?.takeIf { it.isNotBlank() }?.let { Text(it, color = DzMuted, fontSize = 11.sp) }
            }
            when {
                // The branches are checked in order. An excused student gets this chip even when
                // smsSent is true, then a sent SMS is shown, then an empty smsPhones list, and
                // otherwise the not-sent chip.
                s.isExcused -> DzChip("SMS ýok")
                s.smsSent -> DzChip("SMS iberildi", Color(0xFF16A34A), Color(0xFFECFDF5))
                s.smsPhones.isEmpty() -> DzChip("Telefon ýok")
                else -> DzChip("Iberilmedi", DzOrange, Color(0xFFFFFBEB))
            }
        }
    }
}
