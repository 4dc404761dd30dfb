/*
 * Draws one student's row in an exam grading card, writing every change straight into the mutable
 * properties of the passed grade object. It shows a header with the student's position and name
 * and a note toggle, then an attendance toggle. The grade editor, quick-score chips, retake
 * checkbox and note field are each shown or hidden by reading those same properties (attended,
 * showNote) together with isEdit and canEdit. canEdit only enables or disables controls, while
 * isEdit decides whether the retake row appears at all.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal

@Composable
internal fun ColumnScope.ExamEditCardContent(
    grade: EditableGrade,
    idx: Int,
    isEdit: Boolean,
    canEdit: Boolean,
) {
    // Üst sıra
    Row(verticalAlignment = Alignment.CenterVertically) {
        // idx is zero-based, so the first entry (idx 0) shows as "1. name"; weight(1f) lets the
        // name take the free width and pushes the note button to the right edge.
        Text(
            "${idx + 1}. ${grade.userName}",
            fontSize = 14.sp,
            color = DzNavy,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
        )
        // This button is not gated by canEdit, so the note can be revealed even in read-only mode;
        // the note input below is then shown disabled.
        TextButton(onClick = { grade.showNote = !grade.showNote }) {
            Icon(
                Icons.Default.Edit,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (grade.showNote) DzTeal else DzMuted,
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                "Bellik",
                fontSize = 12.sp,
                color = if (grade.showNote) DzTeal else DzMuted,
            )
        }
    }

    // Gatnaşdy / Gatnaşmady
    PresenceToggle(
        grade.attended,
        canEdit,
        if (grade.attended) "Gatnaşdy" else "Gatnaşmady",
        Modifier.fillMaxWidth(),
    ) { grade.attended = !grade.attended }

    // Baha redaktorý (-5 | -1 | input | +1 | +5)
    if (grade.attended) {
        // Attendance gates the whole editor, but switching attendance off never clears
        // grade.grade, so the old value returns when it is switched back on.
        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null grade counts as 0 and the result is floored at 0, e.g. 3 - 5 gives 0 rather
            // than -2.
            StepButton("-5", canEdit) {
                val g = grade.grade ?: 0
                grade.grade = (g - 5).coerceAtLeast(0)
            }
            StepButton("-1", canEdit) {
                val g = grade.grade ?: 0
                grade.grade = (g - 1).coerceAtLeast(0)
            }
            // Non-digits are dropped and at most three digits kept, then the value is clamped to
            // 0..100, e.g. "1a23" becomes 123 and then 100. Clearing the field makes toIntOrNull
            // return null, which stores 0, not null, so the empty text shows only while the grade
            // has never been set.
            OutlinedTextField(
                value = grade.grade?.toString() ?: "",
                onValueChange = { v ->
                    val n = v.filter { it.isDigit() }.take(3).toIntOrNull() ?: 0
                    grade.grade = n.coerceIn(0, 100)
                },
                modifier = Modifier.weight(1f),
                singleLine = true,
                enabled = canEdit,
                textStyle = TextStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                placeholder = {},
            )
            // Upward steps are capped at 100 and start from 0 when no grade exists, e.g. null + 1
            // gives 1 and 100 + 1 stays 100.
            StepButton("+1", canEdit) {
                val g = grade.grade ?: 0
                grade.grade = (g + 1).coerceAtMost(100)
            }
            // 98 + 5 is capped to 100.
            StepButton("+5", canEdit) {
                val g = grade.grade ?: 0
                grade.grade = (g + 5).coerceAtMost(100)
            }
        }

        // Tiz bahalar
        if (canEdit) {
            // The chip row scrolls horizontally so that any number of quick scores fits on narrow
            // screens; it appears only when editing is allowed.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (qs in quickScores) {
                    // Each entry of quickScores is turned into an Int, and tapping its chip
                    // assigns that value as is, with no clamping.
                    val q = qs.toInt()
                    Surface(
                        onClick = { grade.grade = q },
                        shape = RoundedCornerShape(12.dp),
                        color = if (grade.grade == q) DzTeal else Color(0xFFF4F6F9),
                        modifier = Modifier,
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        ) {
                            Text(
                                "$q",
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (grade.grade == q) Color.White else DzNavy,
                            )
                            // The caption under each number comes from gradeLabelFor for that
                            // score, and it dims with alpha to match the chip's selected or
                            // unselected state.
                            Text(
                                gradeLabelFor(q),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium,
                                color = if (grade.grade == q) {
                                    Color.White.copy(alpha = 0.85f)
                                } else {
                                    DzNavy.copy(alpha = 0.7f)
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    // Gaýtadan düzediş
    if (isEdit && grade.attended) {
        // Shown only in edit mode for students marked present. The previous grade is appended to
        // the label only while isRetake is checked and originalGrade is non-null.
        DzCheckboxRow(
            label = "Gaýtadan düzediş" +
                if (grade.isRetake && grade.originalGrade != null) " (öňki baha: ${grade.originalGrade})" else "",
            checked = grade.isRetake,
            onCheckedChange = { grade.isRetake = it },
            enabled = canEdit,
        )
    }

    // Bellik
    if (grade.showNote) {
        Spacer(Modifier.height(6.dp))
        // The note text is written to grade.note on every keystroke and is editable only when
        // canEdit is true.
        DzInput(
            label = "Bellik",
            value = grade.note,
            onValueChange = { grade.note = it },
            placeholder = "Talyp barada bellik ýazyň...",
            enabled = canEdit,
        )
    }
}

/** The caption under a quick score: its grade band, with 60 as the pass mark. */
internal fun gradeLabelFor(grade: Int): String = when {
    grade >= 90 -> "Ajaýyp"
    grade >= 75 -> "Gowy"
    grade >= 60 -> "Kanagat"
    else -> "Ýaramaz"
}
