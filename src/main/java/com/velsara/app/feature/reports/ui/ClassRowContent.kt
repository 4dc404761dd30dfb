/*
 * Renders one class's distribution entry inside a column: a header row with the class name and an
 * optional status chip, a teacher and book line, and a progress row, followed by two lists of
 * student names. Students are sorted by their flags into two groups. Each group is shown only when
 * it is non-empty, and its names are joined by the MissingStudentName and ReceivedStudentName
 * function objects.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzBarRow
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ClassDistributionItemDto

@Composable
internal fun ColumnScope.ClassRowContent(c: ClassDistributionItemDto) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(c.className, Modifier.weight(1f), color = DzTeal, fontWeight = FontWeight.Bold)
        c.statusText?.let {
            // The chip takes a fixed green only when booksPending is exactly 0; any other count,
            // for example 3, gives DzOrange, and a null statusText shows no chip at all.
            DzChip(it, if (c.booksPending == 0) Color(0xFF047857) else DzOrange)
        }
    }
    Text(listOfNotNull(c.teacherName, c.bookTitle).joinToString(" · "), color = DzMuted, fontSize = 12.sp)
    DzBarRow("Berlen ${c.booksGiven} / ${c.booksNeeded}", c.progressPercentage, 100.0, "${DzNum.fmt(c.progressPercentage)}%")
    // Students still waiting for a book (not exempt and not repeating)
    val missing = c.students.filter {
        !it.hasBook && !it.noBookNeeded && !it.isRepeater
    }
    // Students who need no book or are repeaters
    val received = c.students.filter { it.noBookNeeded || it.isRepeater }
    // The groups never overlap, because missing requires both flags to be false while received
    // requires one of them to be true; a student who has a book and has neither flag set appears
    // in neither list.
    if (received.isNotEmpty()) {
        Text(
            "A→B, kitap gerek däl: ${received.joinToString(", ", transform = ReceivedStudentName)}",
            Modifier.padding(top = 4.dp),
            color = DzOrange,
            fontSize = 11.sp,
        )
    }
    if (missing.isNotEmpty()) {
        Text(
            "Kitap berilmedik: ${missing.joinToString(", ", transform = MissingStudentName)}",
            Modifier.padding(top = 4.dp),
            color = DzRed,
            fontSize = 11.sp,
        )
    }
}
