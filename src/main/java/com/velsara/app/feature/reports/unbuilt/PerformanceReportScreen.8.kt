package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.feature.reports.data.StudentGradeBriefDto
import kotlinx.coroutines.CoroutineScope

// Content of the grade list sheet: the select-all and Dcoin controls, the export button,
// and one tappable row per student with its checkbox, name and grade.
@Composable
private fun ColumnScope.GradeListSheetContent(
    list: GradeList,
    students: List<StudentGradeBriefDto>,
    scope: CoroutineScope,
    selected: SnapshotStateList<String>,
    sheetVisible: MutableState<Boolean>,
    onOpenStudent: (StudentGradeBriefDto) -> Unit,
) {
    // Select-all toggle and Dcoin button
    if (list.allowsDcoin && students.isNotEmpty()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = if (selected.size == students.size) "Saýlananlary aýyr" else "Hemmesini saýla",
                color = DzTeal,
                fontSize = 13.sp,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // Read before clearing, because clear() empties the list and would make
                        // this always false; the label above uses the same size comparison.
                        val allChecked = selected.size == students.size
                        selected.clear()
                        if (!allChecked) selected.addAll(students.map { it.studentId })
                    },
            )
            // Only opens the sheet; disabled while nothing is selected, and the label shows the
            // current count.
            DzButton(
                text = "Dcoin ber (${selected.size})",
                onClick = { sheetVisible.value = true },
                enabled = selected.isNotEmpty(),
                small = true,
            )
        }
    }

    // An empty list shows a message in place of the export button, so export is only offered when
    // there are students.
    if (students.isEmpty()) {
        Text("Sanaw boş", color = DzMuted)
    } else {
        DzButton(
            text = "Excel (.xlsx)",
            onClick = { exportGradesToExcel(scope, list, students) },
            modifier = Modifier.fillMaxWidth(),
            outlined = true,
        )
    }

    students.forEach { student ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenStudent(student) }
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Checkboxes appear only for lists that allow Dcoin, matching the select-all row
            // above, so the selection cannot be changed otherwise.
            if (list.allowsDcoin) {
                Checkbox(
                    checked = selected.contains(student.studentId),
                    onCheckedChange = { onStudentChecked(selected, student, it) },
                    colors = CheckboxDefaults.colors(checkedColor = DzTeal),
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    student.studentName,
                    color = DzNavy,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Null class or subject and a blank phone are dropped so no empty parts or doubled
                // separators appear; with all three missing this line is an empty string.
                Text(
                    listOfNotNull(student.className, student.subjectName, student.phone?.takeIf { it.isNotBlank() })
                        .joinToString(" · "),
                    color = DzMuted,
                    fontSize = 11.sp,
                )
            }
            // The grade takes the list's colour and appears only when the list enables it.
            if (list.showGrade) {
                Text(
                    "${student.grade}",
                    color = list.color,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}
