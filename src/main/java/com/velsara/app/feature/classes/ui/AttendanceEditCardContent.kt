/*
 * Renders one student's attendance card inside a column: a numbered name header with a text
 * button, presence toggles for the student's lessons, an excused checkbox and, when enabled, a
 * notes field. Every control reads its state from st, and its callback is an object built from st,
 * sometimes with the lesson index too. The canTake flag goes to each toggle, the checkbox and the
 * notes field, so one false value locks the whole card.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy

// =============================================================================
// Student card content: name row, presence toggles, excused checkbox and optional notes
// =============================================================================
private class AttendanceEditCardContent(
    private val st: EditableAttendance,
    private val canTake: Boolean,
    private val idx: Int,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // idx is zero-based, so idx 0 shows as "1. " before the name; the name takes weight 1f,
        // which pushes the button to the right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            androidx.compose.material3.Text(
                "${idx + 1}. ${st.userName}",
                Modifier.weight(1f),
                color = DzNavy,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            androidx.compose.material3.TextButton(
                onClick = TextButtonClick(st),
                content = TextButtonContent(st)
            )
        }

        // Single-lesson: one full-width toggle; Multi-lesson: one toggle per lesson in an evenly weighted row
        if (st.lessons.size == 1) {
            // The label puts presence before excuse: lessons [true] shows present even if excused,
            // and lessons [false] with isExcused true shows the excused-absent label.
            PresenceToggle(
                st.lessons[0], canTake,
                when { st.lessons[0] -> "Gatnaşdy (Bar)"; st.isExcused -> "Gatnaşmady (Sebäpli)"; else -> "Gatnaşmady (Ýok)" },
                isExcused = st.isExcused,
                modifier = Modifier.fillMaxWidth(),
                onToggle = SingleLessonToggle(st),
            )
        } else {
            // An empty lessons list also lands here and draws an empty Row, since only a size of
            // exactly one takes the single-toggle branch.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each lesson gets weight 1f, so with three lessons each column takes a third of
                // the width left after the 6 dp gaps.
                st.lessons.forEachIndexed { index, isPresent ->
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        androidx.compose.material3.Text(
                            "Sapak ${index + 1}",
                            color = DzMuted,
                            fontSize = 10.sp,
                        )
                        // LessonToggle gets the lesson index and its current value, so each
                        // toggle's callback is tied to its own lesson.
                        PresenceToggle(
                            isPresent, canTake,
                            when { isPresent -> "✓ Bar"; st.isExcused -> "⚠ Sebäpli"; else -> "✕ Ýok" },
                            isExcused = st.isExcused,
                            modifier = Modifier.fillMaxWidth(),
                            onToggle = LessonToggle(st, index, isPresent),
                        )
                    }
                }
            }
        }

        DzCheckboxRow("Sebäpli (SMS iberilmeýär)", st.isExcused, onCheckedChange = ExcusedChange(st), enabled = canTake)

        // The spacer is drawn only together with the notes field, so a card without notes has no
        // trailing gap.
        if (st.showNotes) {
            Spacer(Modifier.height(6.dp))
            DzInput(
                st.notes, NotesChange(st), "Bellik",
                placeholder = "Talyp barada bellik ýazyň...",
                enabled = canTake,
            )
        }
    }

}
