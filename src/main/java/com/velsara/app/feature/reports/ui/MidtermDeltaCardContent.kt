/*
 * Builds the content of a clickable card showing how one student's grade changed between two
 * midterms, and wraps it in a card whose tap opens that student's detail route.
 * midtermDeltaCardContent returns a composable lambda over ColumnScope that DzMidtermCard passes
 * to DzCard as content: a name row with a delta chip, then class and teacher, then both grades.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.feature.reports.data.StudentMidtermDeltaDto

/**
 * Null class or teacher names are dropped before joining, so no stray separator appears.
 */
private fun midtermDeltaCardContent(midtermDelta: StudentMidtermDeltaDto): @Composable ColumnScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            midtermDelta.studentName,
            modifier = Modifier.weight(1f),
            color = DzNavy,
            fontWeight = FontWeight.Bold
        )
        // Label and colour use different splits: only a positive delta gets the first prefix with
        // a plus, e.g. 4 gives "Ýokarlanan +4", while zero and negatives get the second, e.g. -3
        // gives "Pese gaçan -3". Colours are green for zero and above and red only below zero.
        DzChip(
            "${if (midtermDelta.delta > 0) "Ýokarlanan +" else "Pese gaçan "}${midtermDelta.delta}",
            if (midtermDelta.delta >= 0) Color(0xFF047857) else DzRed,
            Color(if (midtermDelta.delta >= 0) 0xFFECFDF5 else 0xFFFEF2F2)
        )
    }
    Text(
        listOfNotNull(midtermDelta.className, midtermDelta.teacherName).joinToString(" · "),
        color = DzMuted,
        fontSize = 12.sp
    )
    Text(
        "Synag 1: ${midtermDelta.midterm1Grade} → Synag 2: ${midtermDelta.midterm2Grade}",
        color = DzNavy,
        fontSize = 12.sp
    )
}

/** Card of one student's change from the first to the second midterm; a tap opens the student. */
@Composable
internal fun DzMidtermCard(dto: StudentMidtermDeltaDto, onNavigate: (AppRoute) -> Unit) =
    DzCard(onClick = { onNavigate(AppRoute.StudentDetail(dto.studentId)) }, content = midtermDeltaCardContent(dto))
