/*
 * Shows a bottom sheet listing students' grades, and lets the user award Dcoin to the students
 * they tick. One composable keeps all of its state in remembered values. A bonusMode flag chooses
 * which of two DzFormSheet bodies is drawn: the student list or the award form. Ticks from the
 * list go into `selected`, which the form reads. The form sends those students through
 * repository.awardGrades and closes the whole sheet only when the call succeeds.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzTextField
import com.velsara.app.feature.reports.data.DcoinReasonDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.StudentGradeBriefDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller owns closing: onDismiss runs from the list sheet and after a successful award, and
 * onStudentClick receives a row's studentId.
 */
@Composable
private fun GradeListSheet(
    list: GradeList,
    s: String?,
    repository: ReportsRepository,
    onDismiss: () -> Unit,
    onStudentClick: (Int) -> Unit,
) {
    // One flag controls three things: sorting by grade, the award button and the per-row
    // checkboxes.
    val showBonus = list.showGrade
    // A null grade sorts as 0, so grades 92, null, 85 are shown as 92, 85, null. Without the flag,
    // rows keep their given order.
    val sorted =
        if (showBonus) list.rows.sortedByDescending { it.grade ?: 0
        } else list.rows
    val coroutineScope: CoroutineScope = androidx.compose.runtime.rememberCoroutineScope()
    // bonusMode: switches the sheet's content from the list to the bonus form in-place.
    val bonusMode = androidx.compose.runtime.remember { mutableStateOf(false) }
    // Ticked rows are kept across recompositions and across switches between list and form, so
    // returning from the form keeps the ticks.
    val selected = androidx.compose.runtime.remember { mutableStateListOf<StudentGradeBriefDto>() }
    val reasons = androidx.compose.runtime.remember { mutableStateOf<List<DcoinReasonDto>>(emptyList()) }
    // The form opens with 20 Dcoin filled in.
    val amount = androidx.compose.runtime.remember { mutableStateOf(20) }
    // The note starts from the label `s`, or an empty suffix when it is null. The reason dropdown
    // writes into this same value.
    val note = androidx.compose.runtime.remember { mutableStateOf("Synagda ýokary netije (${s ?: ""})") }
    val submitting = androidx.compose.runtime.remember { mutableStateOf(false) }
    // Award reasons are loaded once, the first time the bonus form opens.
    LaunchedEffect(bonusMode.value) {
        // A failed load leaves the list empty, so the next opening of the form tries again.
        if (bonusMode.value && reasons.value.isEmpty()) {
            repository.getAwardReasons().onSuccess { reasons.value = it }
        }
    }
    if (bonusMode.value) {
        // Submit stays disabled until at least one student is ticked, the amount is positive and
        // the note is not blank.
        DzFormSheet(
            title = "Dcoin bilen sylaglamak",
            onDismiss = { bonusMode.value = false },
            submitLabel = "Ber",
            onSubmit = {
                submitting.value = true
                coroutineScope.launch {
                    // distinct() drops duplicate rows before they are mapped to ids, and the note
                    // is sent trimmed.
                    val result = repository.awardGrades(
                        studentIds = selected.distinct().map { it.studentId },
                        amount = amount.value,
                        note = note.value.trim(),
                    )
                    // The flag is cleared on failure as well; the form then stays open with its
                    // inputs unchanged.
                    submitting.value = false
                    result.onSuccess {
                        bonusMode.value = false
                        onDismiss()
                    }
                }
            },
            submitting = submitting.value,
            submitEnabled = selected.distinct().isNotEmpty() && amount.value > 0 && note.value.isNotBlank(),
        ) {
            Text("Saýlandy: ${selected.distinct().size}", color = muted)
            // The dropdown shows a reason only when the note exactly equals its name. After the
            // note is edited, it falls back to the placeholder.
            FormDropdown(
                value = reasons.value.firstOrNull { it.name == note.value }?.name ?: "Sebäp",
                options = reasons.value.map(DcoinReasonDto::name),
                onSelected = { picked ->
                    note.value = picked
                },
                required = true,
            )
            // min = 1 matches the amount > 0 check in the submit gate.
            DzNumberInput("Mukdary (Dcoin)", amount.value, { amount.value = it }, required = true, min = 1)
            DzTextField("Bellik", note.value, { note.value = it }, required = true)
        }
    } else {
        DzFormSheet(
            title = list.title,
            onDismiss = onDismiss,
            onSubmit = null,
        ) {
            if (showBonus) {
                SecondaryButton(
                    text = "Dcoin bilen sylaglamak",
                    onClick = { bonusMode.value = true },
                    modifier = Modifier.fillMaxWidth(),
                )
                HorizontalDivider(color = BorderLight)
            }
            // Membership uses the DTO's equality, so a row counts as checked when an equal row is
            // in `selected`.
            sorted.forEach { row ->
                val isChecked = row in selected
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (showBonus) {
                        androidx.compose.material3.Checkbox(
                            checked = isChecked,
                            onCheckedChange = {
                                if (it) selected.add(row) else selected.remove(row)
                            },
                        )
                    }
                    // Tapping the text opens the student; this does not change the checkbox.
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .clickable { onStudentClick(row.studentId) }
                            .padding(12.dp),
                    ) {
                        Text(row.fullName.orEmpty(), color = TextPrimary)
                        Text(
                            "${row.institutionName} • Sinpy: ${row.currentClass} • Topar: ${row.groupName}",
                            color = muted,
                        )
                        // A missing grade shows a dash. Only approved == true adds the approved
                        // suffix and the teal colour; null counts as not approved.
                        Text(
                            "Netije: ${row.grade ?: "—"}" +
                                if (row.approved == true) " • Tassyklanan" else "",
                            color = if (row.approved == true) ZehinTeal500 else muted,
                        )
                    }
                }
                HorizontalDivider(color = BorderLight)
            }
        }
    }
}
