/*
 * Builds the performance part of the reports screen in Compose. Two LazyListScope extensions add a
 * "Top students" section: one header item, then one keyed item per non-empty group, each with a
 * counted section header and a StudentList. A modal bottom sheet shows one grade list with its
 * title, an optional average and a clickable row per student that passes the student's id to
 * onSelect. A separate helper navigates to the schedule detail of the grade list's scheduleId when
 * a list is present.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzSectionHeader
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.DzColors
import com.velsara.app.core.ui.theme.DzType
import com.velsara.app.core.ui.theme.S2
import com.velsara.app.core.ui.theme.S3
import com.velsara.app.core.ui.theme.S4
import com.velsara.app.feature.reports.data.ReportsRepository

// ═════════════════════════════════════════════════════════════════════════════
// Performance
// ═════════════════════════════════════════════════════════════════════════════

private fun LazyListScope.reportSubItems(
    label: String,
    students: List<com.velsara.app.feature.reports.data.model.GradeListItemDto>,
) {
    // Lazy list keys must be unique within one list, so two groups with the same label collide; a
    // subject named "Overall" would also produce the key sub-Overall #1.
    item(key = "sub-$label") {
        Column(Modifier.padding(bottom = S3)) {
            DzSectionHeader(title = label, count = students.size)
            StudentList(students)
        }
    }
}

private fun LazyListScope.reportTopStudents(
    topOverall: List<com.velsara.app.feature.reports.data.model.GradeListItemDto>,
    topBySubject: Map<String, List<com.velsara.app.feature.reports.data.model.GradeListItemDto>>,
) {
    // The header is skipped only when both sources are empty; a map holding only empty lists still
    // shows the header with no groups under it.
    if (topOverall.isEmpty() && topBySubject.isEmpty()) return
    item("header-top") { DzSectionHeader(title = "Top students") }
    if (topOverall.isNotEmpty()) reportSubItems("Overall #1", topOverall)
    // Subject groups appear in the map's iteration order, each labelled like "Math #1".
    topBySubject.forEach { (subject, students) ->
        if (students.isNotEmpty()) reportSubItems("$subject #1", students)
    }
}

/**
 * Navigation uses only gradeState's scheduleId; when gradeState is null the call does nothing.
 */
private fun onGradeSelected(onNavigate: (AppRoute) -> Unit, gradeState: GradeList?, gradeId: Int) {
    if (gradeState != null) onNavigate(AppRoute.ScheduleDetail(gradeState.scheduleId))
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GradeListSheet(
    list: GradeList,
    stageName: String?,
    repository: ReportsRepository,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = S4, vertical = S3),
        ) {
            // Title
            Text("${list.className} — ${list.subjectName}", style = DzType.Title)
            // Copying to a local lets the null check smart-cast avg to non-null for formatPercent.
            val avg = list.average
            if (avg != null) Text("Ortalama: ${formatPercent(avg)}", style = DzType.Meta)

            HorizontalDivider(Modifier.padding(vertical = S3))

            // Rows sit in a plain Column rather than a lazy list, so every item is composed at
            // once; tapping a row hands its studentId to onSelect.
            list.items.forEach { item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(item.studentId) }
                        .padding(vertical = S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight makes the name column take the leftover width, which keeps the
                    // grade and arrow at the row's end.
                    Column(Modifier.weight(1f)) {
                        Text(item.studentName, style = DzType.Row.copy(fontWeight = FontWeight.SemiBold))
                        // A present note is drawn in the error color and cut to one line with an
                        // ellipsis.
                        if (item.generalNote != null) {
                            Text(
                                item.generalNote,
                                style = DzType.Meta.copy(color = DzColors.Error),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    // A missing grade shows a dash, while gradeColor still receives the nullable
                    // grade to pick the badge color.
                    Text(
                        item.grade?.toString() ?: "—",
                        style = DzType.BadgeNum.copy(color = gradeColor(item.grade)),
                    )
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = "Open",
                        tint = DzColors.InkGhost,
                        modifier = Modifier.size(16.dp),
                    )
                }
                // A divider follows every row, including the last.
                HorizontalDivider()
            }
        }
    }
}
