/*
 * Renders one group of suspected duplicate student records inside a column: a header with the
 * match reason and record count, one block per student with identity, contact, parent, enrolment
 * and payment details, and a merge button at the end. It keeps no state of its own. Taps are
 * passed to the caller, either by calling onNavigate or by writing into the deleteTarget and
 * mergeGroup holders, so the caller owns those states and reacts when they change. It extends
 * ColumnScope, so it must be called from inside a Column's content.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.DuplicateGroupDto
import com.velsara.app.feature.reports.data.DuplicateStudentItemDto

@Composable
internal fun ColumnScope.DuplicateGroupCardContent(
    g: DuplicateGroupDto,
    onNavigate: (AppRoute) -> Unit,
    deleteTarget: MutableState<DuplicateStudentItemDto?>,
    mergeGroup: MutableState<DuplicateGroupDto?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The header falls back to matchKey when matchReason is null, and weight(1f) takes the
        // spare width so the count chip stays pinned to the right.
        Text(
            text = g.matchReason ?: g.matchKey,
            color = DzOrange,
            fontWeight = FontWeight.Bold,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f),
        )
        DzChip("${g.students.size} kartoçka")
    }

    // A divider comes before every student, including the first, which also separates the header
    // from the list.
    g.students.forEach { student ->
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))

        Row(verticalAlignment = Alignment.Top) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = "#${student.studentId} ${student.fullName}",
                    color = DzTeal,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable {
                        // Tapping the name navigates by studentId only; the rest of the row is not
                        // clickable.
                        onNavigate(
                            AppRoute.StudentDetail(student.studentId)
                        )
                    },
                )

                // Null fields are dropped, mobilePhone wins over phone, and blank strings are
                // filtered out. For example, birthDate "2010-01-01", mobilePhone null, phone ""
                // and documentNumber "A1" give "2010-01-01 · A1". If every field is missing, an
                // empty line is still drawn.
                val detailParts = listOfNotNull(
                    student.birthDate,
                    student.mobilePhone ?: student.phone,
                    student.documentNumber,
                ).filter { it.isNotBlank() }

                Text(
                    detailParts.joinToString(" · "),
                    color = DzMuted,
                    fontSize = 11.sp,
                )

                // A null parentName shows a dash, and a null parentPhone shows nothing, which
                // leaves a trailing space.
                Text(
                    text = "Hossary: ${student.parentName ?: "—"} ${student.parentPhone ?: ""}",
                    color = DzMuted,
                    fontSize = 11.sp,
                )

                // totalPaid goes through DzNum.fmt, and a null createdDate shows a dash.
                Text(
                    text = "${student.enrolledClassesCount} synp · ${student.invoiceCount} faktura · ${DzNum.fmt(student.totalPaid)} TMT · döredilen ${student.createdDate ?: "—"}",
                    color = DzNavy,
                    fontSize = 11.sp,
                )

                if (student.classNames.isNotEmpty()) {
                    Text(student.classNames.joinToString(", "), color = DzMuted, fontSize = 11.sp)
                }
            }

            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.Top,
            ) {
                DzChip(
                    if (student.isActive) "Işjeň" else "Işjeň däl",
                    color = if (student.isActive) Color(0xFF047857) else DzMuted,
                )
                // This only records the student in deleteTarget; the actual removal is up to
                // whoever observes that state.
                TextButton(onClick = { deleteTarget.value = student }) {
                    Text("Pozmak", color = Color(0xFFD32F2F), fontSize = 11.sp)
                }
            }
        }
    }

    // Merging needs at least two records, so the button is hidden for smaller groups; tapping it
    // stores the whole group in mergeGroup.
    if (g.students.size >= 2) {
        DzButton(
            text = "Kartoçkalary birleşdir (Merge)",
            onClick = { mergeGroup.value = g },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            outlined = true,
        )
    }
}
