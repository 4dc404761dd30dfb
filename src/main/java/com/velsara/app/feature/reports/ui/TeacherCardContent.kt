/*
 * Builds the body of a teacher card as ColumnScope content. A header row holds the name and a
 * summary chip with the class and student counts, and a wrapping row of class chips follows.
 * Nothing navigates here: each class chip passes a class-detail route to the caller's onNavigate.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.feature.reports.data.GeneralTeacherItemDto

internal fun teacherCardContent(
    teacher: GeneralTeacherItemDto,
    onNavigate: (AppRoute) -> Unit
): @Composable ColumnScope.() -> Unit = {
    val person = teacher
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1 lets the name fill the leftover width, which keeps the summary chip at the
        // row's end.
        Text(
            person.teacherName,
            modifier = Modifier.weight(1f),
            color = dzNavy,
            fontWeight = FontWeight.Bold
        )
        DzChip(
            "${person.classCount} synp · ${person.totalStudents} talyp"
        )
    }
    // One clickable chip per class, opening that class's details
    DzFlowRow {
        person.classes.forEach { it ->
            val ref = it
            DzChip(
                "${ref.className} (${ref.studentCount})",
                modifier = Modifier.clickable {
                    onNavigate(AppRoute.ClassDetail(ref.classId))
                }
            )
        }
    }
}
